/*
 * Hosts notice content and picks the fragment from the intent's "type" extra: 0 a notice list, 1 a
 * slideshow, 2 a web notice, 3 a notice detail with agreement titles; other values show a toast.
 * start and startSlides build the intents for types 0 and 1. start also stores a static
 * PageFinishListener, which back presses notify and which is cleared once the activity is truly
 * destroyed. On Android 8.0 and 8.1, onCreate clears the requested orientation around
 * super.onCreate and restores it afterwards.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import fusion.mj.communal.bean.SlideshowResponse;
import fusion.mj.communal.dialog.notice.NoticeDetailFragment;
import fusion.mj.communal.dialog.notice.NoticeListFragment;
import fusion.mj.communal.dialog.notice.SlideFragment;
import fusion.mj.communal.dialog.notice.WebNoticeFragment;
import fusion.mj.communal.primary.listenercallbacks.PageFinishListener;
import fusion.mj.communal.ui.base.BaseActivity;
import fusion.mj.communal.core.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class NoticeActivity extends BaseActivity {

    /**
     * Static so that start can set it before the activity exists; onDestroy clears it unless the
     * activity is only being recreated for a configuration change.
     */
    static PageFinishListener pageFinishListener;

    /**
     * Set only for type 0; JavaScriptImp.getAnnoData returns it to page scripts, and it stays null
     * for other types.
     */
    private String annoData;

    /**
     * Swaps screenOrientation in Activity's private mActivityInfo by reflection and returns (true,
     * previous value) so the caller can restore it; on any exception it returns (false, 0) and the
     * caller skips the restore.
     */
    private Pair<Boolean, Integer> overrideOrientation(int requestedOrientation) {
        try {
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
            int orientation = activityInfo.screenOrientation;
            activityInfo.screenOrientation = requestedOrientation;
            activityInfoField.setAccessible(false);
            return new Pair<>(true, orientation);
        } catch (Exception e) {
            e.printStackTrace();
            return new Pair<>(false, 0);
        }
    }

    @Override
    protected void initContent() {
        Intent intent = getIntent();
        // Without an intent no content type can be chosen, so the screen closes.
        if (null == intent) {
            finish();
            return;
        }
        // A missing type falls back to 0, the notice list.
        int type = intent.getIntExtra("type", 0);

        // Each case replaces whatever fragment is already in this container, so only the chosen
        // content is shown.
        int containerId = getContainerId();
        switch (type) {
            case 3:
                String desc = intent.getStringExtra("desc");
                String title = intent.getStringExtra("title");
                String userAgreementTitle = intent.getStringExtra("user_agreement");
                String privacyTitle = intent.getStringExtra("privacy");
                int isLogin = intent.getIntExtra("isLogin", 0);
                getSupportFragmentManager().beginTransaction().replace(containerId, NoticeDetailFragment.newInstance(desc, title, userAgreementTitle, privacyTitle, isLogin)).commit();
                break;
            case 2:
                String url = intent.getStringExtra("url");
                getSupportFragmentManager().beginTransaction().replace(containerId, WebNoticeFragment.newInstance(url)).commit();
                break;
            case 1://轮播图
                Bundle extras = intent.getExtras();
                // Type 1 needs the extras bundle that startSlides always attaches.
                ArrayList<SlideshowResponse.SlideshowItem> list = extras.getParcelableArrayList("slide");
                getSupportFragmentManager().beginTransaction().replace(containerId, SlideFragment.newInstance(list)).commit();
                break;
            case 0:
                String noticeCfg = intent.getStringExtra("noticeCfg");
                String typeId = intent.getStringExtra("typeId");
                annoData = noticeCfg;
                getSupportFragmentManager().beginTransaction().replace(containerId, NoticeListFragment.newInstance(noticeCfg, typeId)).commit();
                break;
            default:
                Toast.makeText(this, "无法获知意图", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Called on back press; a null listener means there is nothing to notify.
     */
    public void notifyPageFinish() {
        if (pageFinishListener != null) {
            pageFinishListener.pageFinish();
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //针对 Android 8 fixOrientation 修复流程
        Pair<Boolean, Integer> orientationRes = new Pair<>(false, 0);
        // Only API 26 and 27 take this path: the orientation is set to unspecified before
        // super.onCreate, and the saved value is put back afterwards if the swap succeeded.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            orientationRes = overrideOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Log.i("FIX", "onCreate fixOrientation when Oreo, result = " + orientationRes);
        }
        super.onCreate(savedInstanceState);
        if (orientationRes.first) {
            overrideOrientation(orientationRes.second);
        }

    }

    @Override
    public void onBackPressed() {
        // Notifies before super, which finishes the activity.
        notifyPageFinish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the listener across rotation so the recreated activity can still notify it.
        if (!isChangingConfigurations()) {
            pageFinishListener = null;
        }
    }

    /**
     * Page-callable methods that run on a WebView background thread; getAnnoUrl opens a link in an
     * external app and getAnnoData returns the type 0 notice config.
     */
    public class JavaScriptImp {
        @JavascriptInterface
        public void getAnnoRemind(boolean remind) {
        }

        @JavascriptInterface
        public void getAnnoUrl(String url) {
            LogUtil.debug("announ_url" + url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        @JavascriptInterface
        public String getAnnoData() {
            LogUtil.debug(annoData);
            return annoData;
        }

    }

    /**
     * Stores the listener before launching so it is in place when the activity is created; any
     * earlier listener is replaced.
     */
    public static void start(Activity activity, String noticeCfg, String typeId, PageFinishListener listener) {
        pageFinishListener = listener;
        Intent intent = new Intent(activity, NoticeActivity.class);
        intent.putExtra("noticeCfg", noticeCfg);
        intent.putExtra("typeId", typeId);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    /**
     * Registers no listener; the slides travel in an extras bundle, and type 1 makes initContent
     * show the slideshow.
     */
    public static void startSlides(Activity activity, ArrayList<SlideshowResponse.SlideshowItem> slides) {
        Intent intent = new Intent(activity, NoticeActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("slide", slides);
        intent.putExtras(extras);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }
}
