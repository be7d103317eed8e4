/*
 * Order result from the server: an order id, its sign and a boolean chapy flag, added to the
 * IResponse fields.
 */
package fusion.mj.communal.bean;

/**
 * 服务端下单结果
 */
public interface IOrder extends IResponse {
    String getOrder_id();

    void setOrder_id(String order_id);

    String getOrder_sign();

    void setOrder_sign(String order_sign);

    boolean isChapy();

    void setChapy(boolean chapy);
}
