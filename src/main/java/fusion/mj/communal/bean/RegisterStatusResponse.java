/*
 * Gson-mapped counterpart of RegisterStatus: one equalDate string bound to the equal_date key on
 * top of code, msg and data. Its toString prints the same RegisterStatus text.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class RegisterStatusResponse extends ResponseEnvelope {
    @SerializedName("equal_date")
    private String equalDate;

    public RegisterStatusResponse() {
    }

    public String getEqualDate() {
        return this.equalDate;
    }

    public String toString() {
        return "RegisterStatus{equal_date=" + this.equalDate + '}';
    }

    public void setEqualDate(String equalDate) {
        this.equalDate = equalDate;
    }
}
