/*
 * Base of the reply beans. It holds a numeric code, a message and an encrypted payload, bound by
 * Gson to code, msg and data, and subclasses add their own fields beside them. The payload is a
 * CipherPayload holding a ciphertext string from d and a timestamp from ts; this class only stores
 * them.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class ResponseEnvelope implements IResponse {
    @SerializedName("data")
    private CipherPayload data;
    /**
     * Starts at -1, so an instance built through its no-arg constructor reads -1 until a code is
     * set or parsed.
     */
    @SerializedName("code")
    protected int code = -1;
    @SerializedName("msg")
    protected String msg;


    @Override
    public int getCode() {
        return code;
    }

    @Override
    public CipherPayload getData() {
        return data;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void setData(CipherPayload data) {
        this.data = data;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "BaseResultInfo [code=" + code + ", msg=" + msg + ", data=" + data + "]";
    }


    /**
     * This is an inner class, so creating one in code needs an enclosing envelope, as in
     * envelope.new CipherPayload().
     */
    public class CipherPayload {
        @SerializedName("d")
        private String ciphertext;
        @SerializedName("ts")
        private String timestamp;

        /**
         * @return the ciphertext
         */
        public String getCiphertext() {
            return ciphertext;
        }

        /**
         * @return the time
         */
        public String getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return "CIPHERTEXT [d=" + ciphertext + ", ts=" + timestamp + "]";
        }

        public void setCiphertext(String ciphertext) {
            this.ciphertext = ciphertext;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
