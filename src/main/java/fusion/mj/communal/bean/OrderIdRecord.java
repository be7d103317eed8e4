/*
 * Gson-mapped counterpart of BaseOrderId: the same order id, signature and flag behind IOrder. Its
 * camel-case fields are tied to the order_id, order_sign and chmethod keys by @SerializedName.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class OrderIdRecord extends ResponseEnvelope implements IOrder {
    @SerializedName("order_id")
    protected String orderId;
    @SerializedName("order_sign")
    protected String orderSign;
    /**
     * Stored as chapy but read from and written to the chmethod key.
     */
    @SerializedName("chmethod")
    protected boolean chapy;


    @Override
    public String getOrder_id() {
        return orderId;
    }

    @Override
    public String getOrder_sign() {
        return orderSign;
    }

    @Override
    public boolean isChapy() {
        return chapy;
    }

    @Override
    public void setChapy(boolean chapy) {
        this.chapy = chapy;
    }

    @Override
    public void setOrder_id(String order_id) {
        this.orderId = order_id;
    }

    @Override
    public void setOrder_sign(String order_sign) {
        this.orderSign = order_sign;
    }

    /**
     * Keeps the BaseOrderId label, so both classes print the same text.
     */
    @Override
    public String toString() {
        return "BaseOrderId [chapy=" + chapy + ", order_id=" + orderId + ", order_sign=" + orderSign + "]";
    }
}
