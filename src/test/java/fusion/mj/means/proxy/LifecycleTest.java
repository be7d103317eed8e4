/*
 * Checks the hooks and helpers of FusionCommonSdk outside the game flow: one channel module shared
 * by every holder, activity and application hooks reaching the channel and written to a record
 * file, channel info read from manifest meta-data before the module, and PolymerParams read from
 * the manifest and then from a channel block inside the APK signing block. record() reads that
 * file from the app's files dir, and field() reads or writes private fields by reflection. Tests
 * that change process-wide state, such as the PolymerParams singleton or the application's
 * sourceDir, put it back in a finally block.
 */
package fusion.mj.means.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import fly.fish.aidl.OutFace;
import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.channel.CommonSdk;
import fusion.mj.communal.element.SplashScreenActivity;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.means.module.ChannelModuleFactory;
import fusion.mj.means.module.CommonInterface;
import fusion.sdk.channel.yiqwan.Yiqwan;
import fusion.testing.SdkTestBase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Application and activity hooks, the channel info calls, special apis and PolymerParams. */
public class LifecycleTest extends SdkTestBase {
    private final FusionCommonSdk sdk = FusionCommonSdk.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    private String record() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "fusion_sdk_record.txt").toPath()),
                StandardCharsets.UTF_8);
    }

    /**
     * The varargs tell a read from a write; callers pass (Object) null to get a one-element array
     * holding null, because a bare null would be the array itself and set.length would throw.
     */
    private static Object field(Class<?> owner, Object target, String name, Object... set) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        if (set.length > 0) {
            field.set(target, set[0]);
        }
        return field.get(target);
    }

    @Test
    public void applicationMakesOneChannelModuleForEveryCallerAndRecordsItsHooks() throws Exception {
        CommonInterface module = ChannelModuleFactory.getInstance().getChannelModule(app);
        assertTrue(module instanceof Yiqwan);
        assertEquals(Yiqwan.class.getName(), module.getModuleName());
        // The same instance is held by CommonSdk, by LifecycleForwarder as its application
        // callback, and returned for another context such as SplashScreenActivity.
        assertSame(module, field(CommonSdk.class, sdk, "channelModule"));
        assertSame(module, field(LifecycleForwarder.class, LifecycleForwarder.getInstance(), "appCallback"));
        assertSame(module, ChannelModuleFactory.getInstance()
                .getChannelModule(Robolectric.buildActivity(SplashScreenActivity.class).get()));
        assertFalse(ReleaseSwitch.ON_LINE); // fusion_online is false; absent would be true

        // These two calls add hooks 20 and 21; 18 and 19 were recorded when the application
        // started.
        app.onConfigurationChanged(new Configuration());
        app.onTerminate();
        String record = record();
        for (String hook : new String[]{" 18.onApplicationAttachBaseContext", " 19.onApplicationCreate",
                " 20.onApplicationConfigurationChanged", " 21.onApplicationTerminate"}) {
            assertTrue(record, record.contains(hook));
        }
    }

    @Test
    public void activityHooksReachTheChannelAndAreRecorded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onStart(activity);
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onStop(activity);
        sdk.onRestart(activity);
        sdk.onNewIntent(activity, new Intent());
        sdk.onActivityResult(activity, 1, 2, null);
        sdk.onConfigurationChanged(activity, new Configuration());
        sdk.onBackPressed(activity);
        sdk.onWindowFocusChanged(activity, true);
        sdk.onRequestPermissionsResult(activity, 3, new String[0], new int[0]);
        // Twelve hooks are called, but only ten reach the channel, in call order.
        sdk.onDestroy(activity);
        // Yiqwan leaves focus and permission results with the framework
        assertEquals(Arrays.asList("outOnStart", "outOnResume", "outOnPause", "outOnStop", "outRestart",
                "outNewIntent", "outActivityResult", "outConfigurationChanged", "outBackPressed", "outDestroy"),
                OutFace.calls());
        String record = record();
        // Hooks 6 through 17 cover all twelve activity calls, including the two the channel does
        // not receive.
        for (int i = 6; i <= 17; i++) {
            assertTrue(i + " " + record, record.contains(" " + i + ".on"));
        }
    }

    @Test
    public void channelInfoComesFromTheManifestFirstThenTheModule() throws Exception {
        assertEquals("17wan", sdk.getChannelName());
        assertEquals(574, sdk.getChannelId());
        assertEquals("5.3.1", sdk.getChannelVersion());
        // Editing the package's live meta-data lets the next calls find fusion_out_name and
        // fusion_out_id, which take precedence over the module's values.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("fusion_out_name", "outName");
        metaData.putInt("fusion_out_id", 42);
        assertEquals("outName", sdk.getChannelName());
        assertEquals(42, sdk.getChannelId());
    }

    @Test
    public void utmaNeedsAnActivityAndSpecialApisCallModuleMethodsByName() throws Exception {
        Exception thrown = assertThrows(Exception.class, () -> sdk.getUtma(app));
        assertTrue(thrown.getMessage().contains("不是一个Activity对象"));
        // The activity case returns a 32-character string.
        assertEquals(32, sdk.getUtma(Robolectric.buildActivity(Activity.class).setup().get()).length());

        sdk.invokeSpecialApi("noSuchApi", "x"); // only logged
        sdk.invokeSpecialApi("setModuleName", "renamed");
        // The special api called the module method named setModuleName with "renamed", while the
        // unknown name changed nothing.
        assertEquals("renamed", ChannelModuleFactory.getInstance().getChannelModule(app).getModuleName());
    }

    @Test
    public void polymerParamsTakeTheManifestThenTheApksChannelBlock() throws Exception {
        PolymerParams params = rebuildParams();
        assertEquals("1001", params.getGameId());
        assertEquals("0", params.getTfPlanId());
        assertEquals("2001", sdk.getGamePackageId());

        byte[] json = "{\"plan_id\":\"77\",\"package_id\":\"5005\"}".getBytes(StandardCharsets.UTF_8);
        // The block size counts everything after its own leading 8-byte field: the pair (8-byte
        // length, 4-byte id, value) plus the 8-byte repeated size and 16-byte magic; the JSON here
        // is 36 bytes, so 12 + 36 + 24 = 72 and the file is 8 + 72 + 22 = 102 bytes.
        long blockSize = 12 + json.length + 24;
        ByteBuffer apk = ByteBuffer.allocate((int) (8 + blockSize + 22)).order(ByteOrder.LITTLE_ENDIAN);
        // The pair length covers the 4-byte id plus the JSON value, so 4 + 36 = 40.
        apk.putLong(blockSize).putLong(4 + json.length).putInt(0x71777777).put(json) // signing block
                .putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII))
                .putInt(0x06054b50).putInt(0).putInt(0).putInt(0).putInt((int) (8 + blockSize)).putShort((short) 0);
        File file = new File(app.getCacheDir(), "channel.apk");
        Files.write(file.toPath(), apk.array());
        ApplicationInfo info = app.getApplicationInfo();
        String sourceDir = info.sourceDir;
        // Points the application at the built file and restores the real path in finally.
        info.sourceDir = file.getPath();
        try {
            params = rebuildParams();
            assertEquals("77", params.getTfPlanId());
            assertEquals("5005", sdk.getGamePackageId());
            assertEquals("1001", params.getGameId());
            // The game id and pf key still come from the manifest; only the plan and package ids
            // are taken from the block.
            assertEquals("example_pf_key", params.getPfKey());
        } finally {
            info.sourceDir = sourceDir;
            // Clears the singleton so later tests read params again from the real sourceDir.
            field(PolymerParams.class, null, "instance", (Object) null);
        }
    }

    /** PolymerParams is read once per process; drop it (and the context it kept) and read again. */
    private static PolymerParams rebuildParams() throws Exception {
        field(PolymerParams.class, null, "instance", (Object) null);
        // The kept context is cleared too, so getInstance reads everything again.
        field(PolymerParams.class, null, "context", (Object) null);
        return PolymerParams.getInstance();
    }
}
