/*
 * Gson-mapped login reply: user id, guid, an ext string map, a cp_ext string, timestamp, new_sign,
 * age, adultStatus, isVisitors and two channel values, all on top of code, msg and data. Each
 * value is kept as delivered, with no parsing or checks, so age and the status flags stay strings.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ServerLoginResponse extends ResponseEnvelope {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("guid")
    private String guid;
    /**
     * Filled from a JSON object of string values; it is null when the key is missing.
     */
    @SerializedName("ext")
    private Map<String, String> ext;
    @SerializedName("cp_ext")
    private String cpExt;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("new_sign")
    private String newSign;
    @SerializedName("age")
    private String age;
    /**
     * The keys adultStatus and isVisitors are camel case, unlike the snake-case keys around them.
     */
    @SerializedName("adultStatus")
    private String adultStatus;
    @SerializedName("isVisitors")
    private String isVisitors;
    /**
     * Bound to f_channel; its accessors use a capital F, as in getFChannel and setFChannel.
     */
    @SerializedName("f_channel")
    private String fChannel;
    /**
     * Defaults to -1, so -1 is what callers read when the reply carries no f_channel_id.
     */
    @SerializedName("f_channel_id")
    private int fChannelId = -1;

    public ServerLoginResponse() {
    }

    public String getAdultStatus() {
        return this.adultStatus;
    }

    public String getAge() {
        return this.age;
    }

    public String getCpExt() {
        return this.cpExt;
    }

    public Map<String, String> getExt() {
        return this.ext;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIsVisitors(String isVisitors) {
        this.isVisitors = isVisitors;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Leaves out age, f_channel and f_channel_id, so logs built from it will not show them.
     */
    public String toString() {
        return "ServerLoginResult{user_id='" + this.userId + '\'' + ", guid='" + this.guid + '\'' + ", ext=" + this.ext + ", cp_ext='" + this.cpExt + '\'' + ", timestamp='" + this.timestamp + '\'' + ", new_sign='" + this.newSign + '\'' + ", adultStatus='" + this.adultStatus + '\'' + ", isVisitors='" + this.isVisitors + '\'' + '}';
    }

    public void setAdultStatus(String adultStatus) {
        this.adultStatus = adultStatus;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCpExt(String cpExt) {
        this.cpExt = cpExt;
    }

    public void setFChannel(String fChannel) {
        this.fChannel = fChannel;
    }

    public String getFChannel() {
        return this.fChannel;
    }

    public int getFChannelId() {
        return this.fChannelId;
    }

    public void setNewSign(String newSign) {
        this.newSign = newSign;
    }

    public String getIsVisitors() {
        return this.isVisitors;
    }

    public String getNewSign() {
        return this.newSign;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public void setFChannelId(int fChannelId) {
        this.fChannelId = fChannelId;
    }
}
