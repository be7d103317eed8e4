/*
 * Unannotated reply with nine strings, zf through notice_y, whose field names are the keys a
 * field-name-based mapper reads. buildJson writes them to one JSON string under the same keys.
 */
package fusion.mj.communal.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接
 */
public class UrlResult extends ResponseEnvelope {
    private String zf;
    private String user;
    private String hb;
    private String rha;
    private String pfa;
    private String pfp;
    private String pfl;
    /**
     * notice_x and notice_y have no accessors here, so buildJson is the only method that reads
     * them.
     */
    private String notice_x;
    private String notice_y;

    public void setZf(String zf) {
        this.zf = zf;
    }

    public String getZf() {
        return this.zf;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return this.user;
    }

    public void setHb(String hb) {
        this.hb = hb;
    }

    public String getHb() {
        return this.hb;
    }

    public void setRha(String rha) {
        this.rha = rha;
    }

    public String getRha() {
        return this.rha;
    }

    public void setPfa(String pfa) {
        this.pfa = pfa;
    }

    public String getPfa() {
        return this.pfa;
    }

    public void setPfp(String pfp) {
        this.pfp = pfp;
    }

    public String getPfp() {
        return this.pfp;
    }

    public void setPfl(String pfl) {
        this.pfl = pfl;
    }

    public String getPfl() {
        return this.pfl;
    }

    /**
     * org.json's put drops null fields from the output, and a JSONException returns "{}" instead
     * of the partly filled object. For example, with only zf and user set, the result holds just
     * those two keys.
     */
    public String buildJson() {
        JSONObject obj;
        try {
            obj = new JSONObject("{}");
            obj.put("zf", zf);
            obj.put("user", user);
            obj.put("hb", hb);
            obj.put("rha", rha);
            obj.put("pfa", pfa);
            obj.put("pfp", pfp);
            obj.put("pfl", pfl);
            obj.put("notice_x", notice_x);
            obj.put("notice_y", notice_y);

        } catch (JSONException e) {
        	e.printStackTrace();
            return "{}";
        }
        return obj.toString();
    }
}
