/*
 * Gson-mapped reply to initialisation that adds a notice, an int debug value and a ban flag to the
 * inherited code, msg and encrypted data. The values are read from the init_notice, is_debug and
 * isBan keys, and the notice nests as an InitNoticeInfo object. The field names differ from the
 * JSON keys, so the @SerializedName values, not the Java names, decide what is read.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class InitResponse extends ResponseEnvelope {
    @SerializedName("init_notice")
    private InitNoticeInfo initNotice;
    @SerializedName("is_debug")
    private int debug;
    /**
     * The key is isBan in camel case, unlike the snake-case keys beside it.
     */
    @SerializedName("isBan")
    private boolean banned;

    public InitResponse() {
    }

    public InitNoticeInfo getInitNotice() {
        return this.initNotice;
    }

    /**
     * Returned as the raw int from is_debug; no mapping to a boolean is done here.
     */
    public int getDebug() {
        return this.debug;
    }

    public boolean isBanned() {
        return this.banned;
    }

    public String toString() {
        return "InitResult{init_notice=" + this.initNotice + ", isBan=" + this.banned + ", is_debug=" + this.debug + "}";
    }

    public void setInitNotice(InitNoticeInfo initNotice) {
        this.initNotice = initNotice;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }


    /**
     * This is an inner class, not a static one, so code that creates it directly needs an
     * enclosing InitResponse, as in response.new InitNoticeInfo().
     */
    public class InitNoticeInfo {
        @SerializedName("notice_cfg")
        private String noticeCfg;
        @SerializedName("content")
        private String content;
        @SerializedName("title")
        private String title;
        @SerializedName("type_id")
        private String typeId;

        public InitNoticeInfo() {
        }

        public String getContent() {
            return this.content;
        }

        public String getNoticeCfg() {
            return this.noticeCfg;
        }

        public String getTitle() {
            return this.title;
        }

        public String getTypeId() {
            return this.typeId;
        }

        /**
         * Leaves out noticeCfg, so logs built from it will not show that value.
         */
        public String toString() {
            return "InitNotice{content='" + this.content + '\'' + ", title='" + this.title + '\'' + ", type_id='" + this.typeId + '\'' + '}';
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setNoticeCfg(String noticeCfg) {
            this.noticeCfg = noticeCfg;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }
}
