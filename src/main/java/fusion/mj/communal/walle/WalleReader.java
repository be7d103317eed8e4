package fusion.mj.communal.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import fusion.mj.communal.core.utils.LogUtil;

/**
 * Reads the channel values that Walle writes into the APK Signing Block (v2 signature scheme):
 * a UTF-8 JSON object stored under the id 0x71777777.
 */
public class WalleReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;

    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int APK_SIG_BLOCK_MIN_SIZE = 32;

    /**
     * Returns the value of key in the channel JSON of the installed APK, or null when the APK has
     * no such block, the key is absent or anything fails.
     */
    public static String readValue(Context context, String key) {
        try {
            String json = readChannelJson(apkPath(context));
            if (json == null) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            return object.has(key) ? object.optString(key) : null;
        } catch (Exception e) {
            LogUtil.exception("fusion_sdk", e);
            return null;
        }
    }

    private static String apkPath(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info != null && info.sourceDir != null) {
            return info.sourceDir;
        }
        return context.getPackageCodePath();
    }

    private static String readChannelJson(String path) throws IOException {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            FileChannel channel = raf.getChannel();
            long centralDirOffset = findCentralDirOffset(channel);
            if (centralDirOffset < APK_SIG_BLOCK_MIN_SIZE) {
                return null;
            }
            // footer: uint64 block size, then the 16-byte magic, right before the central directory
            ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
                return null;
            }
            if (blockSize < 24 || blockSize > Integer.MAX_VALUE - 8) {
                return null;
            }
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockStart < 0) {
                return null;
            }
            ByteBuffer block = read(channel, blockStart, (int) (blockSize + 8));
            if (block.getLong(0) != blockSize) {
                return null;
            }
            // id-value pairs between the leading size and the footer
            int pos = 8;
            int end = block.capacity() - 24;
            while (pos + 12 <= end) {
                long length = block.getLong(pos);
                if (length < 4 || length > end - pos - 8) {
                    return null;
                }
                int id = block.getInt(pos + 8);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) length - 4];
                    block.position(pos + 12);
                    block.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pos += 8 + (int) length;
            }
            return null;
        } finally {
            raf.close();
        }
    }

    /**
     * The central directory offset from the ZIP End Of Central Directory record, or -1.
     */
    private static long findCentralDirOffset(FileChannel channel) throws IOException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            return -1;
        }
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = read(channel, fileSize - tailSize, tailSize);
        // the record ends the file, followed only by its comment
        for (int commentSize = 0; commentSize <= tailSize - EOCD_MIN_SIZE; commentSize++) {
            int eocd = tailSize - EOCD_MIN_SIZE - commentSize;
            if (tail.getInt(eocd) == EOCD_SIGNATURE
                    && (tail.getShort(eocd + 20) & 0xffff) == commentSize) {
                return tail.getInt(eocd + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, offset + buffer.position()) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }
}
