/*
 * Launches SplashScreenActivity, GameActivity and NoticeActivity under Robolectric and checks what
 * they show and what they start. The server's protocol switches and the fusion_config preferences
 * decide which path the splash takes. Splash views are reached by resource-id name through view
 * and text. Started activities are taken from the application's queue with nextStarted and rebuilt
 * to test the next screen. Notice pages are opened by NoticeActivity's static starters or by
 * hand-built intents, and the fragment in their container is inspected. One test runs a second
 * local HTTP server that serves generated PNGs.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import fusion.example.GameActivity;
import fusion.mj.communal.bean.SlideshowResponse;
import fusion.mj.communal.dialog.notice.NoticeDetailFragment;
import fusion.mj.communal.dialog.notice.NoticeListFragment;
import fusion.mj.communal.dialog.notice.SlideFragment;
import fusion.testing.SdkTestBase;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's screens opened from their own starts: the launcher splash with the protocol panel,
 * the splash overlay on the entry activity, and the notice pages.
 */
public class ScreensTest extends SdkTestBase {

    /**
     * The activity the splash is expected to start when it is done.
     */
    private static final String GAME = GameActivity.class.getName();

    @Test
    public void splashShowsServerProtocolLinkOpensNoticeAndOkStoresAgreementThenEntersGame() {
        SplashScreenActivity splash = panelShown();
        assertEquals("用户协议与隐私政策", text(splash, "tv_title"));
        assertEquals("请阅读并同意《用户协议》和《隐私政策》后进入游戏。", text(splash, "tv_desc"));

        // The agreement link opens NoticeActivity with type 2, which loads the server's protocol
        // URL into a WebView.
        view(splash, "tv_user_agreement").performClick();
        Intent link = nextStarted();
        assertEquals(NoticeActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(2, link.getIntExtra("type", -1));
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class, link).setup().get();
        assertEquals(server.baseUrl() + "protocol", shadowOf(first(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        withText(page, "关闭").performClick();
        assertTrue(page.isFinishing());

        // OK stores the agreement flag and then starts the game; advance(0) lets the posted start
        // run.
        view(splash, "btn_ok").performClick();
        advance(0);
        // agreen_protocol, spelled this way, is the key checked in the fusion_config preferences.
        assertTrue(prefs().getBoolean("agreen_protocol", false));
        assertEquals(GAME, nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashCancelIsRefusedWhenLoginNeedsAgreementAndEntersGameOtherwise() {
        // With both switches set to 1, cancel only shows a warning dialog and never enters the
        // game.
        server.setProtocol(1, 1);
        SplashScreenActivity refused = panelShown();
        view(refused, "btn_cancle").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("用户协议与隐私政策"));
        // Three seconds later still nothing has started and the splash is not finishing, so the
        // refusal is not a delayed entry.
        advance(3000);
        assertNull(nextStarted());
        assertFalse(refused.isFinishing());

        // With the second switch set to 0, cancel enters the game.
        server.setProtocol(1, 0);
        SplashScreenActivity splash = panelShown();
        view(splash, "btn_cancle").performClick();
        advance(0);
        assertEquals(GAME, nextStarted().getComponent().getClassName());
        // Cancelling stores no answer, so a later launch has no stored agreement to skip the panel
        // with.
        assertFalse(prefs().contains("agreen_protocol"));
    }

    @Test
    public void splashGoesStraightOnWhenProtocolIsClosedOrAlreadyAgreed() {
        // With the protocol switched off, the splash finishes by itself and its panel stays
        // INVISIBLE.
        server.setProtocol(0, 0);
        ActivityController<SplashScreenActivity> closed = launch();
        waitUntil(() -> closed.get().isFinishing());
        assertEquals(GAME, nextStarted().getComponent().getClassName());
        assertEquals(View.INVISIBLE, view(closed.get(), "ll_content").getVisibility());
        // Destroyed so that its jump check, which ticks until onDestroy, cannot start another game
        // activity later in this test.
        closed.pause().stop().destroy();

        server.setProtocol(1, 0);
        // commit writes synchronously, so the next launch already reads the stored agreement.
        prefs().edit().putBoolean("agreen_protocol", true).commit();
        int asked = server.received("api_url", "get_before").size();
        SplashScreenActivity agreed = launch().get();
        advance(0);
        assertTrue(agreed.isFinishing());
        assertEquals(GAME, nextStarted().getComponent().getClassName());
        // The stored agreement skips the get_before request entirely, so the count is unchanged.
        assertEquals(asked, server.received("api_url", "get_before").size());
        advance(6000); // the jump check keeps ticking until onDestroy, which the next screen delays
        // Despite the check still ticking, no second game activity is started.
        assertNull(nextStarted());
    }

    @Test
    public void splashPictureIsTheBackgroundAndThePanelFollowsItsFade() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the fusion_splash_pic flag in the installed app's metadata before launch, so the
        // splash sees it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("fusion_splash_pic", true);
        SplashScreenActivity splash = launch().get(); // Robolectric runs the fade on its frame clock
        View background = view(splash, "rl_content");
        // The welcome drawable is the background of the content layout.
        assertEquals(drawableId("fusion_commonsdk_welecome"), shadowOf(background.getBackground()).getCreatedFromResId());
        // splashConfig is set once the server's settings arrive; the panel fades in after that.
        waitUntil(() -> splash.splashConfig != null);
        // One second covers the fade, after which the panel is visible with the fetched title.
        advance(1000);
        assertEquals(View.VISIBLE, view(splash, "ll_content").getVisibility());
        assertEquals("用户协议与隐私政策", text(splash, "tv_title"));
    }

    @Test
    public void splashWithTheServerDownShowsTheEmptyPanelAndALinkAsksAgain() throws Exception {
        // With the server down the settings fetch fails; the panel still appears with empty texts,
        // and nothing is started.
        stopServer();
        SplashScreenActivity splash = launch().get();
        waitUntil(() -> view(splash, "ll_content").getVisibility() == View.VISIBLE);
        assertEquals("", text(splash, "tv_title"));
        assertNull(nextStarted());

        startServer();
        // A link clicked with no settings shows a network-error toast and fetches again; the title
        // fills once the server answers.
        view(splash, "tv_privacy").performClick();
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> text(splash, "tv_title").length() > 0);
        // The server counts only one get_before, the retry, because the one sent at launch reached
        // it while it was stopped.
        assertEquals(1, server.received("api_url", "get_before").size());
    }

    @Test
    public void entryActivityGetsTheSplashOverlayOnItsFirstStartUntilTheFadeEnds() {
        // Only created and started, not resumed: the overlay is added on the first start and
        // removed by the fade once drawing begins.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create().start();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        View overlay = content.findViewWithTag("game_for_splash");
        assertEquals(drawableId("fusion_commonsdk_welecome"), shadowOf(overlay.getBackground()).getCreatedFromResId());

        game.resume().visible(); // drawn from here: the fade runs on the frame clock
        assertNull(content.findViewWithTag("game_for_splash"));
        game.pause().stop().restart(); // starts it again
        // The restart does not add the overlay back; only the first start gets it.
        assertNull(content.findViewWithTag("game_for_splash"));
    }

    @Test
    public void noticeListGivesItsConfigToThePageAndCloseLetsTheSdkGoOn() {
        // An array, so the lambda can set the value.
        boolean[] finished = {false};
        String cfg = "{\"title\":\"维护公告\",\"content\":\"今晚维护\"}";
        // Type "1" opens the list page; the Runnable runs when the page is closed.
        NoticeActivity.start(host(), cfg, "1", () -> finished[0] = true);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, nextStarted()).setup().get();
        assertTrue(fragment(notice) instanceof NoticeListFragment);
        Object js = shadowOf(first(notice.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("notice");
        // The page exposes a "notice" JavaScript interface whose getAnnoData returns the config
        // string unchanged.
        assertEquals(cfg, ((NoticeActivity.JavaScriptImp) js).getAnnoData());

        withText(notice, "关闭").performClick();
        // Closing runs the callback that was passed to start.
        assertTrue(finished[0]);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void slideAndDetailNoticesShowTheirExtrasAndClose() {
        ArrayList<SlideshowResponse.SlideshowItem> slides = new ArrayList<>();
        // The image url becomes the slide's content description, which slide() searches for; the
        // second argument is the link that a click opens.
        slides.add(new SlideshowResponse.SlideshowItem(server.baseUrl() + "a.png", server.baseUrl() + "hot", 1));
        NoticeActivity.startSlides(host(), slides);
        NoticeActivity slide = Robolectric.buildActivity(NoticeActivity.class, nextStarted()).setup().get();
        assertTrue(fragment(slide) instanceof SlideFragment);
        // Clicking the slide opens its link with ACTION_VIEW.
        slide(slide, server.baseUrl() + "a.png").performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "hot", open.getDataString());
        withText(slide, "关闭").performClick();
        assertTrue(slide.isFinishing());

        // Type 3 opens the detail page, which shows each of the four extras as text.
        Intent intent = new Intent(host(), NoticeActivity.class).putExtra("type", 3)
                .putExtra("title", "实名认证").putExtra("desc", "请完成实名认证")
                .putExtra("user_agreement", "用户协议").putExtra("privacy", "隐私政策");
        NoticeActivity detail = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        assertTrue(fragment(detail) instanceof NoticeDetailFragment);
        for (String shown : new String[]{"实名认证", "请完成实名认证", "用户协议", "隐私政策"}) {
            assertEquals(View.VISIBLE, withText(detail, shown).getVisibility());
        }
        withText(detail, "关闭").performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void slidesShowTheirOwnPicturesAndKeepThePlaceholderWhenOneFails() throws Exception {
        // The two sizes differ, so each slide's bitmap can be told apart by its dimensions.
        byte[][] pngs = {png(30, 20, java.awt.Color.RED), png(50, 40, java.awt.Color.BLUE)};
        AtomicInteger asked = new AtomicInteger();
        // Port 0 picks any free port on loopback; a backlog of 0 uses the system default.
        HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pictures.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Only a.png and b.png exist; any other path gets a 404 with no body, signalled by the
            // length -1.
            byte[] body = path.equals("/a.png") ? pngs[0] : path.equals("/b.png") ? pngs[1] : null;
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
            // Counted after the exchange is closed, so asked reaching 3 means three requests have
            // been fully answered.
            asked.incrementAndGet();
        });
        pictures.start();
        try {
            String base = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/";
            ArrayList<SlideshowResponse.SlideshowItem> slides = new ArrayList<>();
            for (String name : new String[]{"a.png", "b.png", "gone.png"}) {
                // All three link to the server root, so only their image urls tell them apart.
                slides.add(new SlideshowResponse.SlideshowItem(base + name, base, 1));
            }
            NoticeActivity.startSlides(host(), slides);
            NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class, nextStarted()).setup().get();
            // Waits for all three fetches and for both real pictures to replace their
            // placeholders.
            waitUntil(() -> asked.get() == 3 && !placeholder(slide(page, base + "a.png"))
                    && !placeholder(slide(page, base + "b.png")));
            Bitmap a = ((BitmapDrawable) slide(page, base + "a.png").getDrawable()).getBitmap();
            Bitmap b = ((BitmapDrawable) slide(page, base + "b.png").getDrawable()).getBitmap();
            // 30x20 and 50x40 show that each slide got its own image, not a shared or swapped one.
            assertEquals("30x20 50x40", a.getWidth() + "x" + a.getHeight() + " " + b.getWidth() + "x" + b.getHeight());
            // The failed fetch leaves the placeholder in place.
            assertTrue(placeholder(slide(page, base + "gone.png")));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port open.
            pictures.stop(0);
        }
    }

    /**
     * Fills an RGB image with one colour and encodes it as PNG bytes with ImageIO.
     */
    private static byte[] png(int width, int height, java.awt.Color color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static boolean placeholder(ImageView slide) {
        // A slide counts as a placeholder when its drawable was created from the framework's
        // gallery icon.
        return shadowOf(slide.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_menu_gallery;
    }

    private static ImageView slide(Activity page, String imgUrl) {
        ArrayList<View> found = new ArrayList<>();
        // Matches content descriptions by substring and takes the first hit, so no url used here
        // may be contained in another slide's url.
        page.getWindow().getDecorView().findViewsWithText(found, imgUrl, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return (ImageView) found.get(0);
    }

    @Test
    public void noticeOfUnknownTypeSaysItCannotTell() {
        Intent intent = new Intent(host(), NoticeActivity.class).putExtra("type", 9);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        // An unknown type such as 9 shows a toast and adds no fragment.
        assertEquals("无法获知意图", ShadowToast.getTextOfLatestToast());
        assertNull(fragment(notice));
    }

    private static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher intent and checks that it targets SplashScreenActivity, so
        // the splash starts as it would from the home screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ActivityController<SplashScreenActivity> launch() {
        return Robolectric.buildActivity(SplashScreenActivity.class, launchIntent()).setup();
    }

    private static SplashScreenActivity panelShown() {
        SplashScreenActivity splash = launch().get();
        // The title is filled only once the server's settings arrive, so a non-empty title marks
        // the panel as ready.
        waitUntil(() -> text(splash, "tv_title").length() > 0);
        assertEquals(View.VISIBLE, view(splash, "ll_content").getVisibility());
        return splash;
    }

    private static Activity host() {
        // A fresh resumed activity for notice pages to be started from.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Object fragment(NoticeActivity notice) {
        // Returns null when no fragment was added, as for an unknown type.
        return notice.getSupportFragmentManager().findFragmentById(notice.getContainerId());
    }

    private static Intent nextStarted() {
        // Takes the next intent off the application's queue, or null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fusion_config", Context.MODE_PRIVATE);
    }

    /**
     * getIdentifier returns 0 for an unknown name, which matches no real drawable id.
     */
    private static int drawableId(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    private static View view(Activity activity, String id) {
        // Resolves the id from its resource name, so the tests need no generated R class.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * The same exact-text search as DialogViewsTest.withText, run over the activity's whole
     * window.
     */
    private static TextView withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }
}
