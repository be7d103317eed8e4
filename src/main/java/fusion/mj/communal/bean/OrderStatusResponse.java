/*
 * Gson-mapped order status reply with the same values as OrderStatus under camel-case names. It
 * adds toJson, which rebuilds an org.json object from the held values.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusResponse extends ResponseEnvelope {
    @SerializedName("cp_order_id")
    private String cpOrderId;
    /**
     * Bound to the key stauts, while toJson writes the value under status. Output of toJson
     * therefore does not map back onto this field.
     */
    @SerializedName("stauts")
    private boolean status;
    @SerializedName("amount")
    private float amount;
    @SerializedName("money")
    private float money;
    /**
     * Defaults to the empty string, so it stays non-null when the key is absent and the object is
     * built through the no-arg constructor.
     */
    @SerializedName("equal_date")
    private String equalDate = "";
    @SerializedName("type")
    private String type;

    public OrderStatusResponse() {
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setEqualDate(String equalDate) {
        this.equalDate = equalDate;
    }

    public String getCpOrderId() {
        return this.cpOrderId;
    }

    public String getEqualDate() {
        return this.equalDate;
    }

    public float getMoney() {
        return this.money;
    }

    public String getType() {
        return this.type;
    }

    public boolean isStatus() {
        return this.status;
    }

    public String toString() {
        return "OrderStatus{cp_order_id='" + this.cpOrderId + '\'' + ", stauts=" + this.status + ", type=" + this.type + ", amount=" + this.amount + ", money=" + this.money + ", equal_date=" + this.equalDate + '}';
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Divides by 100.0F, so a stored 1250 gives 12.5; toString and toJson both use the undivided
     * field.
     */
    public float getAmount() {
        return this.amount / 100.0F;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("status", this.status);
            object.put("equal_date", this.equalDate);
            object.put("cp_order_id", this.cpOrderId);
            object.put("amount", this.amount);
            object.put("type", this.type);
            object.put("money", this.money);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
