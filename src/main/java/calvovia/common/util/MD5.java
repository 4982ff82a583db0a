package calvovia.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The 32-character digest of the UTF-8 bytes; null gives null.
     */
    public static String MD5_32(String text) {
        if (text == null) {
            return null;
        }
        return toHex(newDigest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The middle 16 characters of {@link #MD5_32}.
     */
    public static String MD5_16(String text) {
        String md5 = MD5_32(text);
        return md5 == null ? null : md5.substring(8, 24);
    }

    /**
     * The 32-character digest of the file's bytes, or null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            LogUtil.e("MD5", "getFileMD5 failed: " + file, e);
            return null;
        } finally {
            AutoClose.closeQuietly(in);
        }
    }
}
