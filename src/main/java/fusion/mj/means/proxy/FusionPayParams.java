/*
 * Carries one payment request from the game to a channel module's pay method. It is a plain
 * mutable bean with no validation, and each field stays null or 0 until it is set.
 */
package fusion.mj.means.proxy;

import fusion.mj.communal.bean.IOrder;

/**
 * 游戏传入的支付参数，金额单位为分
 */
public class FusionPayParams {
    private String orderId;
    private String productId;
    private String productName;
    /**
     * Because the amount is an int in the smallest unit, there are no fractional amounts; for
     * example, 600 stands for 6.00.
     */
    private int totalPrice;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * roleLevel defaults to 0 when the game leaves it unset.
     */
    private int roleLevel;
    private String callBackUrl;
    private String extension;
    /**
     * This field is written through setNafOrder and read through getFusionOrder.
     */
    private IOrder fusionOrder;
    private String h5PayUrl;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public IOrder getFusionOrder() {
        return fusionOrder;
    }

    /**
     * Despite its different name, this setter fills the same field that getFusionOrder returns.
     */
    public void setNafOrder(IOrder order) {
        this.fusionOrder = order;
    }

    public void setH5PayUrl(String h5PayUrl) {
        this.h5PayUrl = h5PayUrl;
    }
}
