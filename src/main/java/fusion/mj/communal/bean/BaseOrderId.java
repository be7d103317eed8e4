/*
 * Order record that adds an order id, its signature and a boolean flag to the shared code, msg and
 * data response fields, read and written through the IOrder accessors.
 */
package fusion.mj.communal.bean;

public class BaseOrderId extends ResponseEnvelope implements IOrder {
	protected String order_id ;
	protected String order_sign ;
	protected boolean chmethod ;
	
	
	@Override
	public String getOrder_id() {
		return order_id;
	}
	@Override
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	@Override
	public String getOrder_sign() {
		return order_sign;
	}
	@Override
	public void setOrder_sign(String order_sign) {
		this.order_sign = order_sign;
	}

	/**
	 * The flag goes through setChapy and isChapy but is stored in field chmethod, so toString
	 * labels it chapy.
	 */
	@Override
	public void setChapy(boolean chmethod) {
		this.chmethod = chmethod;
	}
	@Override
	public boolean isChapy() {
		return chmethod;
	}
	@Override
	public String toString() {
		return "BaseOrderId [chapy=" + chmethod + ", order_id=" + order_id
				+ ", order_sign=" + order_sign + "]";
	}

}
