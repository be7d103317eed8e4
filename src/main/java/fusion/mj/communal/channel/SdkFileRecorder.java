/*
 * Keeps one shared recorder that appends one time-stamped UTF-8 line per write to a fixed file in
 * the app's files directory. init stores the application context once. Until then, write falls
 * back to the context passed to it, and it does nothing if neither is there.
 */
package fusion.mj.communal.channel;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fusion.mj.communal.core.utils.LogUtil;

/**
 * Appends time-stamped lines about SDK calls to a file in the app's files directory.
 */
public class SdkFileRecorder {

    private static final String FILE_NAME = "fusion_sdk_record.txt";

    private static final SdkFileRecorder INSTANCE = new SdkFileRecorder();

    private Context appContext;

    private SdkFileRecorder() {
    }

    public static SdkFileRecorder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            // The application context is kept so the recorder holds no Activity; the given context
            // is used only when it has no application context.
            appContext = app != null ? app : context;
        }
    }

    /**
     * Appends "yyyy-MM-dd HH:mm:ss text". Uses the context given to init, or this one before init.
     * Failures are only logged.
     */
    public synchronized void write(String text, Context context) {
        Context target = appContext != null ? appContext : context;
        if (target == null) {
            return;
        }
        // Locale.US keeps the digits and separators the same on every device language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Writer writer = null;
        try {
            File file = new File(target.getFilesDir(), FILE_NAME);
            // The true flag opens the file in append mode, so earlier lines stay; the file is
            // created on the first write.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            writer.write(time + " " + text + "\n");
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure is only logged, so a caller never gets an exception from
            // recording.
            LogUtil.exception("fusion_sdk", e);
        } finally {
            // The writer is closed even after a failed write; it is still null when opening the
            // file failed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LogUtil.exception("fusion_sdk", e);
                }
            }
        }
    }
}
