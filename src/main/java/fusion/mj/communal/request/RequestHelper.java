/*
 * Builds the form parameters sent to the server and turns its replies into typed response objects.
 * A parameter map comes from buildCommonParams, which holds the full device and game profile, or
 * from buildBaseParams, a smaller set read straight from the platform. Caller parameters are
 * merged on top, and signParams then replaces the whole map with an AES-encrypted JSON blob plus
 * the nonce its key came from. parseResponse posts that through FormPoster, decrypts the
 * envelope's ciphertext with a key derived the same way from the returned timestamp field, and
 * fills the caller's IResponse class with Gson. All members are static and share no mutable state.
 */
package fusion.mj.communal.request;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import fusion.mj.communal.core.utils.AppInfo;
import fusion.mj.communal.core.utils.DeviceInfo;
import fusion.mj.communal.util.common.HardwareInfo;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.GsonUtil;
import fusion.mj.communal.common.crypto.AesCipher;
import fusion.mj.communal.common.crypto.MD5Provider;
import fusion.mj.communal.util.EmulatorCheck;
import fusion.mj.communal.bean.IResponse;
import fusion.mj.communal.bean.ResponseEnvelope;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.HashMap;
import java.util.Map;

// Request envelope construction and response parsing.
public class RequestHelper {

    public static final int DEFAULT_MODE = 0;

    /**
     * Caller params are put after the channel defaults, so a duplicate key from the caller
     * overrides the default. Any exception while building, signing or posting is logged, and the
     * method returns an empty string instead of throwing.
     */
    public static String postSigned(CommonInterface commonInterface, String path, Map<String, String> params) {
        try {
            Map<String, String> requestParams = buildChannelParams(commonInterface);
            if (params != null) {
                requestParams.putAll(params);
            }
            requestParams = signParams(requestParams);
            return FormPoster.post(path, requestParams);
        } catch (Exception e) {
            LogUtil.exception("fusion_sdk", e);
        }
        return "";
    }

    /**
     * Returns exactly ten decimal digits, for example "0472918365". Each digit is Math.random()*10
     * truncated to 0..9, and the digits add randomness to the nonce.
     */
    private static String randomDigits() {
        String suffix = "";
        for (int i = 0; i < 10; i++) {
            suffix += (int)(Math.random() * 10);
        }
        return suffix;
    }

    /**
     * Collects the full profile from PolymerParams game settings, AppInfo, DeviceInfo and the
     * emulator and hardware probes. It uses the context held by the FusionCommonSdk singleton, so
     * that SDK must be set up before this runs. channel and channel_id both carry the channel
     * name, and package_id is repeated as from_id.
     */
    public static Map<String, String> buildCommonParams(String channelName, String channelVersion){
        Context context = FusionCommonSdk.getInstance().getContext();
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", channelName);
        params.put("channel_id", channelName);
        params.put("platform_version", channelVersion);
        params.put("game_id", PolymerParams.getInstance().getGameId());
        params.put("game_name", PolymerParams.getInstance().getGameName());
        params.put("package_id", PolymerParams.getInstance().getPackageId());
        params.put("from_id", PolymerParams.getInstance().getPackageId());
        params.put("pf_game_id", PolymerParams.getInstance().getPfGameId());
        params.put("tf_planid", PolymerParams.getInstance().getTfPlanId());
        Log.e("tf_planid",PolymerParams.getInstance().getTfPlanId());
        params.put("tf_pfname", PolymerParams.getInstance().getTfPfname());
        params.put("version", "2.3");
        params.put("version_int", "4");
        params.put("game_version", AppInfo.getVersionName(context));
        params.put("imei", DeviceInfo.getInstance(context).getImei());
        params.put("oaid", DeviceInfo.getInstance(context).getOaid());
        params.put("mac", DeviceInfo.getInstance(context).mac);
        params.put("deviceId", DeviceInfo.getInstance(context).deviceId);
        params.put("utma", DeviceInfo.getInstance(context).utma);
        params.put("screen", DeviceInfo.getInstance(context).screen);
        params.put("model", DeviceInfo.model);
        params.put("brand", DeviceInfo.brand);
        params.put("os", "1");
        params.put("os_api", DeviceInfo.getInstance(context).osApi + "");
        params.put("os_version", DeviceInfo.getInstance(context).osVersion);
        params.put("simulator", DeviceInfo.getInstance(context).simulator);
        params.put("isroot", DeviceInfo.getInstance(context).isRoot);
        params.put("serial", DeviceInfo.getInstance(context).serial);
        params.put("serial_number", DeviceInfo.getInstance(context).serialNumber);
        params.put("imsi", DeviceInfo.getInstance(context).imsi);
        params.put("android_id", DeviceInfo.getInstance(context).androidId);
        params.put("net", DeviceInfo.getInstance(context).getNet());
        params.put("operators", DeviceInfo.getInstance(context).operators);
        params.put("location", DeviceInfo.getInstance(context).getLocation());
        params.put("local_uuid", DeviceInfo.getInstance(context).localUuid);
        params.put("package_name", AppInfo.getPackageName(context));
        params.put("is_qemu", "" + EmulatorCheck.isQemu());
        params.put("cpuinfo", HardwareInfo.getCpuInfo());
        params.put("has_x86", EmulatorCheck.hasX86() ? "1" : "0");

        params.put("has_lightsensor", HardwareInfo.hasLightSensor(context) ? "1" : "0");
        params.put("has_bin", EmulatorCheck.hasBin() ? "1" : "0");
        params.put("abis", DeviceInfo.getInstance(context).abis);
        LogUtil.debug("fusion_sdk","imei === :"+DeviceInfo.getInstance(context).imei);
        LogUtil.debug("fusion_sdk","oaid === :"+DeviceInfo.getInstance(context).oaid);
        LogUtil.debug("fusion_sdk","utma === :"+DeviceInfo.getInstance(context).utma);
        // unique_label names the identifier to rely on. On Android 10 (API 29) and later, a
        // non-empty OAID gives "OAID". Below that, a non-empty IMEI gives "IMEI". Every other case
        // gives "UUID": for example, API 28 with an IMEI of "" falls to "UUID".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (DeviceInfo.getInstance(context).oaid != null && !DeviceInfo.getInstance(context).oaid.equals("")){
                params.put("unique_label", "OAID");
            } else {
                params.put("unique_label", "UUID");
            }
        } else {
            if (DeviceInfo.getInstance(context).imei != null && !DeviceInfo.getInstance(context).imei.equals("")){
                params.put("unique_label", "IMEI");
            } else {
                params.put("unique_label", "UUID");
            }
        }
        // Account-state fields always start with empty or zero defaults here. Callers of request
        // or postSigned can override them, because their params are merged afterwards.
        params.put("phone", "");
        params.put("is_bind_phone", "0");
        params.put("is_realname", "0");
        return params;
    }

    /**
     * Takes up to the first 16 characters of src and appends time. For example, src
     * "0123456789abcdefXYZ" with time "99" gives "0123456789abcdef99", while a shorter src such as
     * "abc" is kept whole, giving "abc99". A null src throws inside the try, and the method
     * returns "".
     */
    public static String buildKey(String src, String time) {
        try {
            String target = new String();
            int length = src.length();
            for (int i = 0; i <= length - 1; i++) {
                if (target.length() >= 16) {
                    break;
                }
                target += src.charAt(i);
            }
            target += time;
            return target;
        } catch (Exception e) {
            LogUtil.exception("fusion_sdk", e);
        }
        return "";
    }

    /**
     * Returns null when params is null or empty or when cls is null. If anything throws, the
     * exception is only printed, so the result is null or a partly filled object. cls needs a
     * no-argument constructor, because newInstance builds the fallback objects.
     */
    public static <T extends IResponse> T parseResponse(String path, Map<String, String> params, Class<? extends IResponse> cls) {
        T response = null;
        if (params == null || params.isEmpty()) {
            return response;
        }
        try {
            if (cls == null) {
                return null;
            }
            // The params are signed here, so callers pass the plain map. The reply is first read
            // as a ResponseEnvelope, and only its ciphertext is mapped onto cls later.
            ResponseEnvelope envelope = FormPoster.execute(path, signParams(params), ResponseEnvelope.class);

            envelope = decryptEnvelope(envelope);

            if (envelope == null) {
                envelope = new ResponseEnvelope();
            }
            LogUtil.info("fusion_sdk", "解密序列化:" + envelope);
            // When there is no payload, the result carries only code and msg. This is how error
            // replies and empty successes reach the caller.
            if (envelope.getData() == null || envelope.getData().getCiphertext() == null) {
                response = (T)cls.newInstance();
                response.setCode(envelope.getCode());
                response.setMsg(envelope.getMsg());
                return response;
            }
            String json = envelope.getData().getCiphertext();
            response = (T)new Gson().fromJson(json.trim(), cls);
            // Gson returns null for blank JSON, so an empty decrypted string still yields an
            // instance that receives code, msg and data.
            if (response == null) {
                response = (T)cls.newInstance();
            }
            response.setCode(envelope.getCode());
            response.setMsg(envelope.getMsg());
            response.setData(envelope.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Merges caller params over the full device profile. That map is never empty, so parseResponse
     * always makes the call when cls is given.
     */
    public static <T extends IResponse> T request(CommonInterface commonInterface, String path, Map<String, String> params,
                                                  Class<? extends IResponse> cls) {
        Map<String, String> requestParams = buildChannelParams(commonInterface);
        if (params != null) {
            requestParams.putAll(params);
        }
        return parseResponse(path, requestParams, cls);
    }
    /**
     * Works like request, but takes the channel name and version directly instead of reading them
     * from a CommonInterface.
     */
    public static <T extends IResponse> T requestWithChannel(String channelName, String channelVersion, String path, Map<String, String> params,
                                                  Class<? extends IResponse> cls) {
        Map<String, String> requestParams = buildCommonParams(channelName, channelVersion);
        if (params != null) {
            requestParams.putAll(params);
        }
        return parseResponse(path, requestParams, cls);
    }

    /**
     * Decrypts only successful replies (code 0) that carry both ciphertext and timestamp, and the
     * timestamp field serves as the nonce for the key. The plaintext replaces the ciphertext in
     * the same data object. In every other case the envelope is returned untouched.
     */
    private static ResponseEnvelope decryptEnvelope(ResponseEnvelope envelope) {
        if (envelope == null) {
            return null;
        } else if (envelope.getCode() != 0) {
            return envelope;
        } else if (envelope.getData() == null) {
            return envelope;
        } else if (TextUtils.isEmpty(envelope.getData().getCiphertext()) || TextUtils.isEmpty(envelope.getData().getTimestamp())) {
            return envelope;
        } else {
            String decryptData = decryptPayload(envelope.getData().getCiphertext(), envelope.getData().getTimestamp());
            LogUtil.debug("fusion_sdk", "解密密文:" + decryptData);
            envelope.getData().setCiphertext(decryptData);
            return envelope;
        }
    }

    /**
     * Builds a smaller profile without DeviceInfo, reading model, brand and OS release from Build
     * and ANDROID_ID from Settings.Secure. utma is the MD5 of that same ANDROID_ID value, so the
     * two always match within one map.
     */
    public static Map<String, String> buildBaseParams(Context context, int channel, String channelName, String channelVersion) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", channelName);
        params.put("channel_id", channelName);
        params.put("platform_version", channelVersion);
        params.put("game_id", PolymerParams.getInstance().getGameId());
        params.put("game_name", PolymerParams.getInstance().getGameName());
        params.put("package_id", PolymerParams.getInstance().getPackageId());
        params.put("from_id", PolymerParams.getInstance().getPackageId());
        params.put("pf_game_id", PolymerParams.getInstance().getPfGameId());
        params.put("tf_planid", PolymerParams.getInstance().getTfPlanId());
        params.put("tf_pfname", PolymerParams.getInstance().getTfPfname());
        params.put("version", "2.3");
        params.put("version_int", "4");
        params.put("game_version", AppInfo.getVersionName(context));
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("os", "1");
        params.put("phone", "");
        params.put("is_bind_phone", "0");
        params.put("is_realname", "0");
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        params.put("android_id", androidId);
        params.put("utma", MD5Provider.md5string(androidId));
        params.put("os_version", Build.VERSION.RELEASE);
        return params;
    }

    public static Map<String, String> buildParams(Context context, CommonInterface info) {
        return buildBaseParams(context, info.getChannelId(), info.getChannelName(), info.getChannelVersion());
    }

    public static Map<String, String> buildChannelParams(CommonInterface commonInterface) {
        return buildCommonParams(commonInterface.getChannelName(), commonInterface.getChannelVersion());
    }

    /**
     * Replaces the whole map with two entries: p, the parameters as JSON encrypted by AesCipher,
     * and ts, the nonce. The key is the first 16 characters of MD5(nonce). MD5 gives 32 hex
     * characters, which are doubled to 64; buildKey keeps 16 and appends the 13-digit time, and
     * the substring below removes those 13 again.
     */
    public static Map<String, String> signParams(Map<String, String> params) {
        String jsonParams = GsonUtil.toJson(params);
        LogUtil.info("fusion_sdk", "加密前的参数:" + jsonParams);
        String nonce = generateNonce();
        String nonceHash = MD5Provider.md5string(nonce);
        String timeText = System.currentTimeMillis() + "";
        String keySource = buildKey(nonceHash + nonceHash, timeText);
        // strip the 13-digit millisecond timestamp appended by buildKey
        String aesKey = keySource.substring(0, keySource.length() - 13);
        String cipherText = AesCipher.encrypt(jsonParams, aesKey);
        HashMap<String, String> signedParams = new HashMap<String, String>();
        signedParams.put("p", cipherText);
        signedParams.put("ts", nonce);
        return signedParams;
    }

    /**
     * Produces MD5 of three parts joined together: the hashCode of MD5(current millis), the
     * millis, and ten random digits. The result is a 32-character hex string. hashCode can be
     * negative, in which case it contributes a leading minus sign before hashing.
     */
    private static String generateNonce() {
        String timeText = System.currentTimeMillis() + "";
        String token = MD5Provider.md5string(timeText);
        return MD5Provider.md5string(token.hashCode() + timeText + randomDigits());
    }

    /**
     * Mirrors the key derivation in signParams, using the nonce it is given. The current time is
     * appended and then cut off again, so only the nonce shapes the key. An empty payload or nonce
     * returns "" without attempting decryption.
     */
    private static String decryptPayload(String payload, String nonce) {
        if (TextUtils.isEmpty(payload) || TextUtils.isEmpty(nonce)) {
            return "";
        }
        String nonceHash = MD5Provider.md5string(nonce);
        String timeText = System.currentTimeMillis() + "";
        String keySource = buildKey(nonceHash + nonceHash, timeText);
        String aesKey = keySource.substring(0, keySource.length() - 13);
        return AesCipher.decrypt(payload, aesKey);
    }
}
