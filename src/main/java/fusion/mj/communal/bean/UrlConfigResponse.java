/*
 * Gson-mapped reply holding thirteen strings under the keys zf, user, hb, rha, pfa, pfp, pfl,
 * notice_x, notice_y, vip_kefu, hot, msg_list and coupon. buildJson writes them back out under the
 * same keys as one JSON string, so the result can be parsed again into this class.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlConfigResponse extends ResponseEnvelope {
    @SerializedName("zf")
    private String zf;
    @SerializedName("user")
    private String user;
    @SerializedName("hb")
    private String hb;
    @SerializedName("rha")
    private String rha;
    @SerializedName("pfa")
    private String pfa;
    @SerializedName("pfp")
    private String pfp;
    @SerializedName("pfl")
    private String pfl;
    /**
     * noticeX, noticeY and coupon have no accessors in this class, so buildJson is the only method
     * that reads them.
     */
    @SerializedName("notice_x")
    private String noticeX;
    @SerializedName("notice_y")
    private String noticeY;
    @SerializedName("vip_kefu")
    private String vipKefu;
    @SerializedName("hot")
    private String hot;
    @SerializedName("msg_list")
    private String msgList;
    @SerializedName("coupon")
    private String coupon;

    public void setHb(String hb) {
        this.hb = hb;
    }

    public String getHb() {
        return this.hb;
    }

    public void setPfl(String pfl) {
        this.pfl = pfl;
    }

    public void setPfp(String pfp) {
        this.pfp = pfp;
    }

    public void setRha(String rha) {
        this.rha = rha;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setZf(String zf) {
        this.zf = zf;
    }

    public String getRha() {
        return this.rha;
    }

    public String getUser() {
        return this.user;
    }

    public String getVipKefu(){
        return this.vipKefu;
    }

    public String getZf() {
        return this.zf;
    }

    /**
     * Starts from an empty object parsed from "{}", and each put adds one key. org.json drops a
     * key whose value is null, so unset fields are absent rather than null. On a JSONException the
     * partial object is discarded and the literal "{}" is returned.
     */
    public String buildJson() {
        try {
            JSONObject object = new JSONObject("{}");
            object.put("zf", this.zf);
            object.put("user", this.user);
            object.put("hb", this.hb);
            object.put("rha", this.rha);
            object.put("pfa", this.pfa);
            object.put("pfp", this.pfp);
            object.put("pfl", this.pfl);
            object.put("notice_x", this.noticeX);
            object.put("notice_y", this.noticeY);
            object.put("vip_kefu", this.vipKefu);
            object.put("hot", this.hot);
            object.put("msg_list", this.msgList);
            object.put("coupon", this.coupon);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    public void setPfa(String pfa) {
        this.pfa = pfa;
    }

    public String getHot() {
        return this.hot;
    }

    public String getMsgList() {
        return this.msgList;
    }

    public String getPfa() {
        return this.pfa;
    }

    public String getPfl() {
        return this.pfl;
    }

    public String getPfp() {
        return this.pfp;
    }
}
