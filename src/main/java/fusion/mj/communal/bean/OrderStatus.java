/*
 * Order status reply holding a client order id, a status flag, amount, money, type and equal_date.
 * The field names themselves serve as keys for a field-name-based mapper. The amount is scaled on
 * read, while toString shows it unscaled.
 */
package fusion.mj.communal.bean;

/**
 * 订单状态
 *
 */
public class OrderStatus extends ResponseEnvelope {
	
	private String equal_date ;
	
    private String cp_order_id;
    private boolean stauts;
    private float amount;
    private float money;
    private String type;

    public String getEqual_date() {
        return equal_date;
    }

    public void setEqual_date(String equal_date) {
        this.equal_date = equal_date;
    }

    public String getCp_order_id() {
        return cp_order_id;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public boolean isStauts() {
        return stauts;
    }

    /**
     * Divides the stored value by 100 in float arithmetic: a stored 1250 returns 12.5 and a stored
     * 5 returns 0.05.
     */
    public float getAmount() {
        return amount / 100;
    }

    public String gettype() {
        return type;
    }

    public void setStauts(boolean stauts) {
        this.stauts = stauts;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

	@Override
	public String toString() {
		return "OrderStatus{" +
				"cp_order_id='" + cp_order_id + '\'' +
				", stauts=" + stauts +
				", type=" + type +
				", amount=" + amount +
				", money=" + money +
				", equal_date=" + equal_date +
				'}';
	}
	
	
}
