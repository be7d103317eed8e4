/*
 * Holds the game's platform configuration as a lazily created process-wide singleton. The
 * constructor reads manifest meta-data whose keys are prefixed with FusionCommonSdk's key. Plan
 * and package ids that WalleReader reads from the APK then override the manifest values. The init
 * response can later replace packageId, tfPlanId and tfPfname through the setters. Any exception
 * while loading is only printed, and the fields not yet read stay null.
 */
package fusion.mj.communal.primary;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import fusion.mj.communal.walle.WalleReader;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.Locale;

public class PolymerParams {
    public static final int PLATFORM_ID = 4;
    public static final String SDK_VERSION = "2.3";
    /**
     * Read once at class load; it can be null if the common SDK has no context yet, so the
     * constructor tries again.
     */
    private static Context context = FusionCommonSdk.getInstance().getContext();
    private static volatile PolymerParams instance;
    private String appId;
    private String appKey;
    private String gameId;
    private String gameName;
    private String packageId;
    private String pfGameId;
    private String pfKey;
    private String tfPfname;
    private String tfPlanId;
    private String url;

    private PolymerParams() {
        // If the context is still null, the call below throws, the catch prints it and every field
        // stays null.
        if (context == null) {
            context = FusionCommonSdk.getInstance().getContext();
        }
        String sdkKey = FusionCommonSdk.getKey();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Numeric ids are read as ints and turned into strings, so a missing key gives "0";
            // the key read here is the SDK key followed by "_game_id".
            this.gameId = String.valueOf(info.metaData.getInt(String.format(Locale.CHINA, "%s_game_id", sdkKey), 0));
            // String values read this way are null when the key is absent.
            this.gameName = info.metaData.getString(String.format(Locale.CHINA, "%s_game_name", sdkKey));
            this.packageId = String.valueOf(info.metaData.getInt(String.format(Locale.CHINA, "%s_package_id", sdkKey), 0));
            // This read passes no default, but Bundle.getInt still returns 0 for a missing key, so
            // the result is "0" here as well.
            this.pfGameId = String.valueOf(info.metaData.getInt(String.format(Locale.CHINA, "%s_pf_gameid", sdkKey)));
            this.pfKey = info.metaData.getString(String.format(Locale.CHINA, "%s_pf_key", sdkKey));
            this.appKey = info.metaData.getString(String.format(Locale.CHINA, "%s_app_key", sdkKey));
            this.tfPfname = info.metaData.getString(String.format(Locale.CHINA, "%s_tf_pfname", sdkKey));
            this.tfPlanId = String.valueOf(info.metaData.getInt(String.format(Locale.CHINA, "%s_tf_planId", sdkKey), 0));
            // Fallback used when the manifest has no "%s_url" entry
            String defaultUrl = new String(Base64.decode(new String(new char[]{'a', 'H', 'R', '0', 'c', 'H', 'M', '6', 'L', 'y', '9', 'y', 'a', 'C', '1', 'h', 'c', 'G', 'k', 'u', 'e', 'H', 'c', '4', 'O', 'D', 'g', 'u', 'b', 'm', 'V', '0', 'L', 'w', '=', '=', '\n'}), 0));
            // The Base64-decoded fallback is used only when the url key is absent from the
            // meta-data.
            this.url = info.metaData.getString(String.format(Locale.CHINA, "%s_url", sdkKey), defaultUrl);
            // Values from the APK's channel block take precedence over the manifest; a missing or
            // empty value keeps the manifest one.
            String planIdTemp = WalleReader.readValue(context, "plan_id");
            if (!TextUtils.isEmpty(planIdTemp)) {
                Log.d("fusion_sdk", String.format(Locale.CHINA, "walle plan_id:%s", planIdTemp == null ? "null" : planIdTemp));
                this.tfPlanId = planIdTemp;
            }
            String packageIdTemp = WalleReader.readValue(context, "package_id");
            if (!TextUtils.isEmpty(packageIdTemp)) {
                Log.d("fusion_sdk", String.format(Locale.CHINA, "walle package_id:%s", packageIdTemp == null ? "null" : packageIdTemp));
                this.packageId = packageIdTemp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on the volatile field creates the object once. The first call must
     * come after FusionCommonSdk has a context, because the constructor reads the manifest through
     * it.
     */
    public static PolymerParams getInstance() {
        if (instance == null) {
            synchronized (PolymerParams.class) {
                if (instance == null) {
                    instance = new PolymerParams();
                }
            }
        }
        return instance;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getGameId() {
        return this.gameId;
    }

    public String getGameName() {
        return this.gameName;
    }

    public String getPackageId() {
        return this.packageId;
    }

    public String getPfGameId() {
        return this.pfGameId;
    }

    public String getPfKey() {
        return this.pfKey;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTfPfname() {
        return this.tfPfname;
    }

    public String getTfPlanId() {
        return this.tfPlanId;
    }

    @Override
    public String toString() {
        // url, tfPfname and tfPlanId are not included in this text.
        return "PolymerParams{game_id='" + this.gameId + '\'' + ", game_name='" + this.gameName + '\'' + ", package_id='" + this.packageId + '\'' + ", pf_gameid='" + this.pfGameId + '\'' + ", pf_key='" + this.pfKey + '\'' + ", app_id='" + this.appId + '\'' + ", appkey='" + this.appKey + '\'' + '}';
    }

    public String getAppId() {
        return this.appId;
    }

    public void setTfPfname(String tfPfname) {
        this.tfPfname = tfPfname;
    }

    public void setTfPlanId(String tfPlanId) {
        this.tfPlanId = tfPlanId;
    }
}
