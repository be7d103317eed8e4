/*
 * Checks the installed package against the platform's package rules in a task posted to
 * TaskRunner. The task collects the app's signature fingerprints and its activity, service,
 * provider and receiver names into JSON. It sends that JSON, with an MD5 of it, to the init
 * restrict_package endpoint and passes the returned res_status and message to the Listener. A
 * missing package info, a null or empty response, or bad JSON ends the task without calling the
 * listener.
 */
package fusion.mj.communal.primary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import fusion.mj.communal.bean.InitResult;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.communal.common.crypto.MD5Provider;
import fusion.mj.communal.core.utils.TaskRunner;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubPackageController {
    /**
     * May be null, in which case the server's answer is read but never passed on.
     */
    Listener listener;

    class CheckTask implements Runnable {
        final Context context;
        final String channelName;
        final String channelVersion;

        CheckTask(Context context, String channelName, String channelVersion) {
            this.context = context;
            this.channelName = channelName;
            this.channelVersion = channelVersion;
        }

        @Override
        public void run() {
            JSONObject result = collectInfo(this.context);
            if (result != null) {
                HashMap<String, String> map = new HashMap();
                // The data parameter is taken as a string before the remove below changes the
                // object, so it still carries the signatures.
                map.put("data", result.toString());
                // The digest is computed without the signatures
                result.remove("signature");
                String digest = MD5Provider.md5string(result.toString());
                // A null digest is sent as an empty md value instead of leaving the parameter out.
                if (digest == null) {
                    digest = "";
                }
                map.put("md", digest);
                // Uses the channel name and version captured when check was called.
                InitResult initResult = RequestHelper.requestWithChannel(this.channelName, this.channelVersion, ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "init", "restrict_package"), map, InitResult.class);
                if (initResult != null && initResult.getData() != null && initResult.getData().getCiphertext() != null) {
                    try {
                        JSONObject dJson = new JSONObject(initResult.getData().getCiphertext());
                        // restrict_package is a JSON string nested inside the decoded body; when
                        // it is empty or absent the listener is not called.
                        String restrictStr = dJson.optString("restrict_package", "");
                        if (!TextUtils.isEmpty(restrictStr)) {
                            JSONObject restrictJson = new JSONObject(restrictStr);
                            // res_status defaults to 0 and message to an empty string when the
                            // server leaves them out.
                            int status = restrictJson.optInt("res_status", 0);
                            String message = restrictJson.optString("message", "");
                            if (SubPackageController.this.listener != null) {
                                SubPackageController.this.listener.onRestrict(status, message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @SuppressLint({"PackageManagerGetSignatures"})
        private JSONObject collectInfo(Context context) {
            PackageInfo packageInfo = null;
            PackageManager pm = context.getPackageManager();
            try {
                packageInfo = pm.getPackageInfo(context.getPackageName(), 16591);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Without package info there is nothing to send, and the task ends at the null check
            // in run.
            if (packageInfo == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray signatures = new JSONArray();
            // A section that PackageManager leaves null still appears in the JSON, as an empty
            // array.
            if (packageInfo.signatures != null) {
                String[] fingerprints = new String[packageInfo.signatures.length];
                int i = packageInfo.signatures.length - 1;
                while (i >= 0) {
                    // Each signature becomes a lowercase hex MD5 fingerprint; an unavailable
                    // algorithm gives the text "error!".
                    fingerprints[i] = SubPackageController.getSignatureString(packageInfo.signatures[i], "MD5");
                    i--;
                }
                Arrays.sort(fingerprints);
                for (String fingerprint : fingerprints) {
                    signatures.put(fingerprint);
                }
            }
            JSONArray activities = new JSONArray();
            if (packageInfo.activities != null) {
                String[] names = new String[packageInfo.activities.length];
                for (int i = packageInfo.activities.length - 1; i >= 0; i--) {
                    names[i] = packageInfo.activities[i].name;
                }
                Arrays.sort(names);
                for (String name : names) {
                    activities.put(name);
                }
            }
            JSONArray services = new JSONArray();
            if (packageInfo.services != null) {
                String[] names = new String[packageInfo.services.length];
                for (int i = packageInfo.services.length - 1; i >= 0; i--) {
                    names[i] = packageInfo.services[i].name;
                }
                Arrays.sort(names);
                for (String name : names) {
                    services.put(name);
                }
            }
            JSONArray providers = new JSONArray();
            if (packageInfo.providers != null) {
                String[] names = new String[packageInfo.providers.length];
                for (int i = packageInfo.providers.length - 1; i >= 0; i--) {
                    names[i] = packageInfo.providers[i].name;
                }
                Arrays.sort(names);
                for (String name : names) {
                    providers.put(name);
                }
            }
            JSONArray receivers = new JSONArray();
            if (packageInfo.receivers != null) {
                String[] names = new String[packageInfo.receivers.length];
                for (int i = packageInfo.receivers.length - 1; i >= 0; i--) {
                    names[i] = packageInfo.receivers[i].name;
                }
                Arrays.sort(names);
                for (String name : names) {
                    receivers.put(name);
                }
            }
            try {
                jsonObject.put("activities", activities);
                jsonObject.put("providers", providers);
                jsonObject.put("receivers", receivers);
                jsonObject.put("services", services);
                jsonObject.put("signature", signatures);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Receives the server's res_status as type together with its message; it is called from inside
     * CheckTask as TaskRunner runs it.
     */
    public interface Listener {
        void onRestrict(int type, String msg);
    }

    public SubPackageController(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns as soon as the task is posted; the collection and the request run when TaskRunner
     * executes CheckTask.
     */
    public void check(Context context, String channelName, String channelVersion) {
        TaskRunner.getInstance().post(new CheckTask(context, channelName, channelVersion));
    }

    // Lowercase hex of the signature digest, or "error!" if the algorithm is unavailable
    public static String getSignatureString(Signature sig, String type) {
        // The digest is taken over the signature's raw bytes.
        byte[] hexBytes = sig.toByteArray();
        String fingerprint = "error!";
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                byte[] digestBytes = digest.digest(hexBytes);
                StringBuilder hexString = new StringBuilder();
                for (byte b : digestBytes) {
                    // OR-ing with 256 forces three hex digits and the slice keeps the last two,
                    // which keeps leading zeros: byte 0x0A gives 0x10A, "10a", then "0a"; byte -1
                    // masks to 255, giving "1ff", then "ff".
                    hexString.append(Integer.toHexString((b & 255) | 256), 1, 3);
                }
                fingerprint = hexString.toString();
            }
            return fingerprint;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return fingerprint;
        }
    }
}
