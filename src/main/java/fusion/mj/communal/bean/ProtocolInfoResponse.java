/*
 * Gson-mapped reply holding strings from be_protocol, be_privacy, title and desc, plus two int
 * values from is_open and is_login.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class ProtocolInfoResponse extends ResponseEnvelope {
    @SerializedName("be_protocol")
    private String beProtocol;
    @SerializedName("be_privacy")
    private String bePrivacy;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    /**
     * Starts at 0 and has no setter here, so outside reflection-based parsing it stays 0 and reads
     * 0 when the key is missing.
     */
    @SerializedName("is_open")
    private int isOpen = 0;
    /**
     * Same as is_open: 0 by default, with no setter.
     */
    @SerializedName("is_login")
    private int isLogin = 0;

    public ProtocolInfoResponse() {
    }

    public String getBePrivacy() {
        return this.bePrivacy;
    }

    public String getBeProtocol() {
        return this.beProtocol;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsOpen() {
        return this.isOpen;
    }

    public String getTitle() {
        return this.title;
    }

    public String toString() {
        return "ProtocolInfo{be_protocol='" + this.beProtocol + '\'' + ", be_privacy='" + this.bePrivacy + '\'' + ", title='" + this.title + '\'' + ", desc='" + this.desc + '\'' + ", is_open=" + this.isOpen + ", is_login=" + this.isLogin + '}';
    }

    public void setBePrivacy(String bePrivacy) {
        this.bePrivacy = bePrivacy;
    }

    public void setBeProtocol(String beProtocol) {
        this.beProtocol = beProtocol;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIsLogin() {
        return this.isLogin;
    }
}
