package fusion.mj.communal.common.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import fusion.mj.communal.core.utils.LogUtil;

/**
 * AES/ECB/PKCS5Padding with a 16-character key (its UTF-8 bytes); cipher text travels as
 * standard Base64 without line breaks.
 */
public class AesCipher {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Returns the Base64 cipher text, or null on failure (for example a key that is not 16 bytes).
     */
    public static String encrypt(String text, String key16) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key16));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            LogUtil.exception("fusion_sdk", e);
            return null;
        }
    }

    /**
     * Returns the plain text, or null on failure.
     */
    public static String decrypt(String base64, String key16) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key16));
            // the MIME decoder also accepts text wrapped over several lines
            byte[] out = cipher.doFinal(Base64.getMimeDecoder().decode(base64));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.exception("fusion_sdk", e);
            return null;
        }
    }

    private static SecretKeySpec keyOf(String key16) {
        return new SecretKeySpec(key16.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
