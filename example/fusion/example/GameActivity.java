/*
 * Drives the SDK through one full session as a chain of callbacks: onCreate calls init, initSuc
 * calls login, onLoginSuc sends three role reports and starts a payment, either pay result calls
 * logout, onLogout calls exit, and onExit finishes the activity. The activity is both the context
 * and the listener for every SDK call, and the sdk field holds the shared singleton. Each of the
 * other overridden Activity events is passed to the SDK method of the same name after the
 * superclass runs. A failed init or login only prints, which ends the chain.
 */
package fusion.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

/**
 * Example game: inits the SDK, logs in, reports role data, pays, logs out and exits, printing
 * every callback it receives. Each step starts from the callback of the step before.
 */
public class GameActivity extends Activity implements FusionsdkListener {
    private final FusionCommonSdk sdk = FusionCommonSdk.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this twice makes the activity both the SDK's context and its listener; nothing
        // further happens until initSuc or initFailed comes back.
        sdk.init(this, this);
    }

    /**
     * Builds a fixed test role report in which only the data type and level vary: type 4 gets
     * level 2 and every other type level 1, so roleData(4) reports the same level 2 that payParams
     * sends.
     */
    public static FusionUserExtraData roleData(int dataType) {
        FusionUserExtraData data = new FusionUserExtraData();
        data.setDataType(dataType);
        data.setServerId("1");
        data.setServerName("S1");
        data.setRoleId("r100");
        data.setRoleName("hero");
        data.setRoleLevel(dataType == 4 ? 2 : 1);
        return data;
    }

    public static FusionPayParams payParams() {
        FusionPayParams params = new FusionPayParams();
        // The current time in milliseconds is added to the prefix, so payments started in
        // different milliseconds carry different order ids.
        params.setOrderId("cp-" + System.currentTimeMillis());
        params.setProductId("gem60");
        params.setProductName("60 gems");
        params.setTotalPrice(600);
        params.setServerId("1");
        params.setServerName("S1");
        params.setRoleId("r100");
        params.setRoleName("hero");
        params.setRoleLevel(2);
        return params;
    }

    private static void print(String text) {
        System.out.println("[game] " + text);
    }

    @Override
    public void initSuc(String result) {
        print("initSuc " + result);
        sdk.login(this);
    }

    @Override
    public void initFailed(String msg) {
        print("initFailed " + msg);
    }

    @Override
    public void onLoginSuc(String result) {
        print("onLoginSuc " + result);
        // The reports for data types 2, 3 and 4 go out in this order, and the payment starts right
        // after them without waiting for any reply.
        sdk.submitData(this, roleData(2));
        sdk.submitData(this, roleData(3));
        sdk.submitData(this, roleData(4));
        sdk.pay(this, payParams());
    }

    @Override
    public void onLoginFailed(String msg) {
        print("onLoginFailed " + msg);
    }

    @Override
    public void onLogout(boolean isLogout) {
        print("onLogout(" + isLogout + ")");
        sdk.exit(this);
    }

    @Override
    public void onPaySuc(String result) {
        print("onPaySuc " + result);
        // Success and failure both lead to logout with false, so the chain goes on to onLogout and
        // exit whatever the payment outcome.
        sdk.logout(this, false);
    }

    @Override
    public void onPayFail(String result) {
        print("onPayFail " + result);
        sdk.logout(this, false);
    }

    @Override
    public void onExit() {
        print("onExit");
        // Finishing the activity later reaches onDestroy, which passes the event on to
        // sdk.onDestroy.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // The superclass runs first here too, so the default back handling, which may finish the
        // activity, happens before the SDK is told.
        super.onBackPressed();
        sdk.onBackPressed(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdk.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
