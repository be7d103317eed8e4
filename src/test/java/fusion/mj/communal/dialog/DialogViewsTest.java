/*
 * Builds the SDK's notice dialogs and two views on a Robolectric activity, then checks what they
 * show and that their buttons call the listeners they were given. CommonDialog is shown with two
 * type codes, and each result is read back as the latest AlertDialog. The privacy and permission
 * views are searched by visible text with withText, a helper UpdateDialogTest also uses.
 */
package fusion.mj.communal.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import fusion.testing.SdkTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notice dialogs the SDK shows, and the two library views of this package that no SDK code
 * opens: built on an activity as a game would, their buttons reach their listeners.
 */
public class DialogViewsTest extends SdkTestBase {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity; setup()
     * takes it through create, start and resume, so dialogs can attach to its window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void commonDialogShowsNoticesAndTheForcedOneCannotBeCancelled() {
        // With type 1 and an empty button text, the positive button still gets the default confirm
        // label and the dialog stays cancellable.
        new CommonDialog(activity, "公告", "今晚维护", "", null).show(1);
        // getLatestAlertDialog returns the most recently shown dialog, so each read must come
        // right after its own show call.
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("公告", shadowOf(notice).getTitle().toString());
        assertEquals("今晚维护", shadowOf(notice).getMessage().toString());
        assertEquals("确定", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(shadowOf(notice).isCancelable());

        // With type 2 the given button text is used as is, and the dialog cannot be cancelled by
        // back or by an outside touch.
        new CommonDialog(activity, "封禁通知", "账号已被封禁", "知道了", null).show(2);
        AlertDialog forced = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("封禁通知", shadowOf(forced).getTitle().toString());
        assertEquals("账号已被封禁", shadowOf(forced).getMessage().toString());
        assertEquals("知道了", forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void privacyPolicyAndPermissionTipButtonsReachTheirListeners() {
        // All three listeners append to one list, so the final assertion also checks the order in
        // which the callbacks arrived.
        List<String> calls = new ArrayList<>();
        PrivacyPolicyView privacy = new PrivacyPolicyView(activity);
        privacy.show(server.baseUrl() + "privacy", "不同意将无法进入游戏", new PrivacyPolicyView.Listener() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onConfirm() {
                calls.add("confirm");
            }
        });
        View root = privacy.getContentView();
        // The URL passed to show is loaded into the WebView inside the view; first, from the base
        // class, finds that WebView.
        assertEquals(server.baseUrl() + "privacy", shadowOf(first(root, WebView.class)).getLastLoadedUrl());
        // Cancel reports onCancel and leaves the warning text from show's second argument visible,
        // which the next line checks.
        withText(root, "取消").performClick();
        assertEquals(View.VISIBLE, withText(root, "不同意将无法进入游戏").getVisibility());
        withText(root, "同意").performClick();

        PermissionTipView tip = new PermissionTipView(activity);
        // The Runnable runs on the settings-button click and appends the last expected event.
        tip.setTips("存储权限已禁用", "请前往设置开启存储权限", () -> calls.add("setting"));
        // withText throws when nothing matches, so these two calls act as assertions that both
        // texts are shown.
        withText(tip.getContentView(), "存储权限已禁用");
        withText(tip.getContentView(), "请前往设置开启存储权限");
        withText(tip.getContentView(), "Go to Setting").performClick();
        assertEquals("[cancel, confirm, setting]", calls.toString());
    }

    /**
     * findViewsWithText does a case-insensitive substring search and descends only into visible
     * children; the loop keeps the first exact match. It throws AssertionError instead of
     * returning null, so callers can use it as an assertion.
     */
    static TextView withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // The exact comparison matters: searching the agree label also finds the longer
            // warning message that contains it, and only the button's text is equal.
            if (text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }
}
