/*
 * Runs the example game end to end under Robolectric. It captures everything printed to System.out
 * while still echoing it, then checks the printed callback lines and what the test server
 * recorded. The game drives its own flow; the test only waits for milestones and taps the exit
 * dialog's positive button.
 */
package fusion.example;

import android.app.AlertDialog;
import android.content.DialogInterface;

import fusion.testing.SdkTestBase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the example game from its entry activity against the stand-in server: init, login, role
 * data, pay, logout and exit, each started from the game's own callbacks.
 */
public class ExampleGameTest extends SdkTestBase {

    @Test
    public void gameRunsInitLoginRolesPayLogoutExit() {
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // With autoflush true, each println reaches the capture buffer at once, so the waits below
        // can see it.
        System.setOut(new PrintStream(new TeeStream(out, seen), true));
        try {
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            // The test waits for the logout line before it looks for a dialog, so the button it
            // clicks belongs to the dialog shown after logout.
            waitUntil(() -> seen.toString().contains("[game] onLogout(true)"));
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> seen.toString().contains("[game] onExit"));
            assertTrue(controller.get().isFinishing());
        } finally {
            // System.out is restored in finally, so a failed wait does not leave later tests
            // writing into this capture.
            System.setOut(out);
        }
        String log = seen.toString();
        assertTrue(log.contains("[game] initSuc"));
        // The user id comes from the first recorded role "add" request, and the login result JSON
        // must carry that same id.
        String userId = server.received("role", "add").get(0).get("user_id");
        assertTrue(log, log.contains("[game] onLoginSuc {") && log.contains("\"userId\":\"" + userId + "\""));
        // With several orders, which key comes first depends on the map's iteration order.
        String orderId = server.orders().keySet().iterator().next();
        // (?s) lets .* span newlines, so the pay failure line may appear anywhere in the log; its
        // order id must be "cp-" followed by digits, such as "cp-42".
        assertTrue(log, log.matches("(?s).*\\[game\\] onPayFail \\{\"orderId\":\"cp-\\d+\".*"));
        // Exactly four role reports are expected.
        assertEquals(4, server.roleReports().size());
        String reports = String.join("\n", server.roleReports());
        assertTrue(reports, reports.contains("add role_id=r100") && reports.contains("login role_id=r100")
                && reports.contains("level role_id=r100") && reports.contains("user_id=" + userId));
        // The server's order id starts with "FO", unlike the game's own "cp-" id.
        assertTrue(orderId.startsWith("FO"));
    }

    /**
     * Copies every byte to two streams, the real stdout first and the capture buffer second;
     * synchronized keeps each call's writes to both together.
     */
    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
