/*
 * Holds the base URLs of the server's endpoint groups, filled from a JSON config object, and
 * builds request URLs from them. One eagerly created instance is shared. parseConfig must run
 * first; until then every group yields an empty base. The PART_* codes select a group through
 * getPartBuffer, which every URL builder goes through. Each call copies the stored string, so
 * building a URL never alters the stored bases.
 */
package fusion.mj.communal.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据服务端返回的配置信息，拼接相关接口地址
 */
public class ServerConfig {
    private static ServerConfig instance = new ServerConfig();

    public static ServerConfig getInstance() {
        return instance;
    }

    /**
     * Group codes accepted by getPartBuffer. Each maps to the base read from the JSON key with the
     * same stem; for example, PART_NOTICE_X maps to "notice_x".
     */
    public static final int PART_ZF = 0;
    public static final int PART_USER = 1;
    public static final int PART_HB = 2;
    public static final int PART_RHA = 3;
    public static final int PART_PFA = 4;
    public static final int PART_PFP = 5;
    public static final int PART_PFL = 6;
    public static final int PART_NOTICE_X = 7;
    public static final int PART_NOTICE_Y = 8;
    public static final int PART_STRATEGY = 9;
    public static final int PART_GIFT = 10;
    public static final int PART_HOT = 11;
    public static final int PART_VIP = 12;
    public static String payUrl = "";
    private String zfUrl = "";
    private String userUrl = "";
    private String hbUrl = "";
    private String rhaUrl = "";
    private String pfaUrl = "";
    private String pfpUrl = "";
    private String pflUrl = "";
    private String noticeXUrl = "";
    private String noticeYUrl = "";
    private String strategyUrl = "";
    private String giftUrl = "";
    private String hotUrl = "";
    private String vipUrl = "";

    /**
     * Always adds "?" and "&", and adds ct= and ac= only for non-empty values. For example,
     * ("h/api", "pay", "init") gives "h/api?ct=pay&ac=init", while an empty p gives
     * "h/api?&ac=init".
     */
    public StringBuffer buildUrl(String url, String p, String a) {
        StringBuffer sb = new StringBuffer(url);
        sb.append("?");
        if (!TextUtils.isEmpty(p)) {
            sb.append("ct=");
            sb.append(p);
        }
        sb.append("&");
        if (!TextUtils.isEmpty(a)) {
            sb.append("ac=");
            sb.append(a);
        }
        return sb;
    }

    /**
     * Null or empty input returns with no change. Malformed JSON throws in the JSONObject
     * constructor before any field is assigned, so every base keeps its previous value. In valid
     * JSON, a missing key resets its base to "".
     */
    public void parseConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            zfUrl = jsonObject.optString("zf", "");
            userUrl = jsonObject.optString("user", "");
            hbUrl = jsonObject.optString("hb", "");
            rhaUrl = jsonObject.optString("rha", "");
            pfaUrl = jsonObject.optString("pfa", "");
            pfpUrl = jsonObject.optString("pfp", "");
            pflUrl = jsonObject.optString("pfl", "");
            noticeXUrl = jsonObject.optString("notice_x", "");
            noticeYUrl = jsonObject.optString("notice_y", "");
            strategyUrl = jsonObject.optString("strategy", "");
            giftUrl = jsonObject.optString("gift", "");
            hotUrl = jsonObject.optString("hot", "");
            vipUrl = jsonObject.optString("vip", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼接路径
     */
    public String buildUrlWithPath(int part, String path) {
        // Adds a slash only when the base lacks one, then appends path as given. For example, base
        // "h/api" and path "login" give "h/api/login". An unknown part or an unset base gives
        // "/login".
        StringBuffer sb = getPartBuffer(part);
        if (!sb.toString().endsWith("/")) {
            sb.append("/");
        }
        sb.append(path);
        return sb.toString();
    }

    public String buildUrlWithParams(int part, String p, String a) {
        String url = getPartBuffer(part).toString();
        return appendQuery(url, p, a);
    }

    public String appendQuery(String url, String p, String a) {
        return buildUrl(url, p, a).toString();
    }

    /**
     * Maps a PART_* code to a new buffer holding a copy of the stored base, so callers can append
     * to it without touching the base. Codes outside 0..12 get an empty buffer.
     */
    public StringBuffer getPartBuffer(int part) {
        StringBuffer sb;
        switch (part) {
            case PART_ZF:
                sb = new StringBuffer(zfUrl);
                break;
            case PART_USER:
                sb = new StringBuffer(userUrl);
                break;
            case PART_HB:
                sb = new StringBuffer(hbUrl);
                break;
            case PART_RHA:
                sb = new StringBuffer(rhaUrl);
                break;
            case PART_PFA:
                sb = new StringBuffer(pfaUrl);
                break;
            case PART_PFP:
                sb = new StringBuffer(pfpUrl);
                break;
            case PART_PFL:
                sb = new StringBuffer(pflUrl);
                break;
            case PART_NOTICE_X:
                sb = new StringBuffer(noticeXUrl);
                break;
            case PART_NOTICE_Y:
                sb = new StringBuffer(noticeYUrl);
                break;
            case PART_STRATEGY:
                sb = new StringBuffer(strategyUrl);
                break;
            case PART_GIFT:
                sb = new StringBuffer(giftUrl);
                break;
            case PART_HOT:
                sb = new StringBuffer(hotUrl);
                break;
            case PART_VIP:
                sb = new StringBuffer(vipUrl);
                break;
            default:
                sb = new StringBuffer();
                break;
        }
        return sb;
    }

    /**
     * true selects the notice_y base, and false selects the notice_x base.
     */
    public String getNoticeUrl(boolean isNew) {
        return isNew ? noticeYUrl : noticeXUrl;
    }
}
