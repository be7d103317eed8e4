/*
 * Opens UpdateDialog from an update JSON that points at the server's APK and drives its buttons.
 * The tests check the downloaded file and install intent, pause and resume, loss of network, and
 * the link-only type. Each test uses its own game_version, so the file names under dir differ; dir
 * is cleared before each test and the manager's task for the game id is deleted after it. Some
 * tests hold the manager's lock to stall the download's progress reports at a point they choose.
 */
package fusion.mj.communal.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import fusion.mj.communal.net.check.NetworkMonitor;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.communal.update.DownLoadService;
import fusion.mj.communal.update.DownloadListener;
import fusion.mj.communal.update.DownloadManager;
import fusion.mj.communal.update.engine.model.DownloadInfo;
import fusion.testing.SdkTestBase;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update dialog as the SDK's update message opens it, downloading the stand-in server's APK.
 * Under Robolectric the download service is not created, so the shared DownloadManager keeps its
 * files under java.io.tmpdir/fusion_download.
 */
public class UpdateDialogTest extends SdkTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String id = PolymerParams.getInstance().getGameId();
    /**
     * Reached through a static getter rather than built per test; dropTask removes the task kept
     * under the game id so the next test starts without one.
     */
    private final DownloadManager manager = DownLoadService.getDownloadManager();
    /**
     * The manager writes here for this game id; the files checked below are named version +
     * "gameupdate.apk", with ".tmp" added while the download is incomplete, e.g.
     * 1.0.2gameupdate.apk.tmp.
     */
    private final File dir = new File(System.getProperty("java.io.tmpdir"), "fusion_download/" + id);
    private UpdateDialog dialog;

    @Before
    public void grantStorageAndWatchNetwork() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        NetworkMonitor.getInstance().init(app); // as the SDK's init does
        // Removes files from earlier runs, so each test starts with no partial or finished APK in
        // dir.
        deleteTree(dir);
    }

    @After
    public void dropTask() {
        manager.deleteDownload(id);
    }

    @Test
    public void downloadFetchesTheWholeApkAndOpensItsInstaller() throws Exception {
        open("0", "1.0.1");
        shown("发现新版本1.0.1");
        shown("修复了已知问题");
        // Showing the dialog records a start request for DownLoadService; the assertion takes it
        // off the application's queue.
        assertEquals(DownLoadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The click starts the transfer; installIntent then waits until the finished file is
        // handed to the package installer.
        shown("下载").performClick();
        Intent install = installIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(dir, "1.0.1gameupdate.apk"), apk);
        assertArrayEquals(server.apkBytes(), Files.readAllBytes(apk.toPath()));
        // After completion the dialog's button shows the install label.
        shown("安装");
    }

    @Test
    public void pauseKeepsThePartAndResumeFetchesOnlyTheRest() throws Exception {
        open("0", "1.0.2");
        long size = server.apkBytes().length;
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch midFile = new CountDownLatch(1);
        CountDownLatch pauseClicked = new CountDownLatch(1);
        // The dialog's listener reports through getTasks(), which waits for this lock: the
        // recorder below is in place before the download reports any bytes.
        synchronized (manager) {
            shown("下载").performClick();
            // The dialog's own callback: the proxy records each call and then forwards it here, so
            // the dialog's views still update.
            DownloadListener real = dialog.downloadCallback;
            // The handler casts args[0] to DownloadInfo, so every DownloadListener method it sees
            // must take a DownloadInfo as its first argument.
            manager.registerListener(id, (DownloadListener) Proxy.newProxyInstance(DownloadListener.class.getClassLoader(),
                    new Class<?>[]{DownloadListener.class}, (proxy, method, args) -> {
                        long done = ((DownloadInfo) args[0]).getProgress();
                        events.add(method.getName() + ":" + done);
                        // Only the first progress report strictly between 0 and size stalls. With
                        // a 1000-byte APK, say, a report at 400 blocks, while reports at 0 or 1000
                        // and any later reports pass straight through.
                        if (method.getName().equals("onProgress") && done > 0 && done < size && midFile.getCount() > 0) {
                            midFile.countDown(); // hold the download mid-file until the user pauses
                            // The 10 s bound lets the test fail rather than hang if the pause
                            // click never comes.
                            pauseClicked.await(10, TimeUnit.SECONDS);
                        }
                        return method.invoke(real, args);
                    }));
        }
        // Once the proxy has stalled, the download is mid-file and the dialog shows its pause
        // button.
        waitUntil(() -> midFile.getCount() == 0);
        shown("暂停").performClick();
        // Released only after the click, so the pause is registered before the held download
        // thread goes on.
        pauseClicked.countDown();
        // onStop arrives last once the pause has taken effect; the progress it carries is the byte
        // count kept.
        waitUntil(() -> events.get(events.size() - 1).startsWith("onStop:"));
        long kept = new File(dir, "1.0.2gameupdate.apk.tmp").length();
        assertTrue(kept > 0 && kept < size);
        // The reported progress equals the part file's length, so resuming from the progress means
        // resuming at the file's end.
        assertEquals("onStop:" + kept, events.get(events.size() - 1));

        // Cleared so that the indexes below count only the events of the resumed run.
        events.clear();
        shown("继续").performClick();
        Intent install = installIntent();
        // the resumed request asked for the rest (Range) and the server's 206 was appended
        assertEquals("onProgress:" + kept, events.get(1));
        // The final file matches the full APK byte for byte, so the appended rest lined up with
        // the kept part.
        assertArrayEquals(server.apkBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void noNetworkWhileDownloadingShowsPausedWithToastAndCancelDropsTheTask() {
        open("0", "1.0.3");
        synchronized (manager) { // holds the download at its first progress report
            shown("下载").performClick();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, the connectivity broadcast below reaches the monitor as a
            // loss of network.
            shadowOf(cm).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            advance(0); // delivers the broadcast
            advance(2000); // the toast is shown 2 s later
            assertEquals("当前无网络，请连接网络后再试", ShadowToast.getTextOfLatestToast());
            // While the download is still held at its first report, the dialog already shows its
            // resume button.
            shown("继续");
        }
        // Outside the lock, cancel removes the manager's task for this id.
        shown("取消").performClick();
        assertNull(manager.getTask(id));
    }

    @Test
    public void typeOneOpensTheLinkInsteadOfDownloading() {
        // Type 1 hands the link to a browser activity, and no download task is created.
        open("1", "1.0.4");
        shown("下载").performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "files/game.apk", browser.getDataString());
        assertNull(manager.getTask(id));
    }

    /** Opens the dialog as PolymerChannelSdk's update message does. */
    private void open(String type, String version) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The version and type are inserted into the JSON without escaping, so they must not
        // contain quotes or backslashes.
        dialog = new UpdateDialog(activity, "{\"link\":\"" + server.baseUrl() + "files/game.apk\",\"type\":\"" + type
                + "\",\"content\":\"修复了已知问题\",\"game_version\":\"" + version + "\"}");
        dialog.show();
        // Lets the work the dialog posted on show run before the test inspects its views.
        advance(0);
    }

    /** The visible view showing exactly this text. */
    private TextView shown(String text) {
        // Searches only the root layout of the dialog's progress view.
        return DialogViewsTest.withText(dialog.progressView.getRootLayout(), text);
    }

    private Intent installIntent() {
        // The install activity starts only when the download finishes, which can be well after the
        // click, so this waits before taking the intent.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory; for a missing path
     * listFiles gives null and the final delete just returns false.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
