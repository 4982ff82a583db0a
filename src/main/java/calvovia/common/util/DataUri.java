package calvovia.common.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;

/**
 * A parsed "data:[<mime type>][;charset=...][;base64],<data>" URI (RFC 2397).
 */
public class DataUri {
    private static final String DATA_URI_PREFIX = "data:";
    private static final String BASE_64_ENCODING = ";base64";
    private static final String DEFAULT_MIME_TYPE = "text/plain";

    private final String mMimeType;
    private final byte[] mData;

    public DataUri(String uri) throws MalformedURLException {
        if (!isDataUri(uri)) {
            throw new MalformedURLException("Not a data URI");
        }
        int commaIndex = uri.indexOf(',', DATA_URI_PREFIX.length());
        if (commaIndex < 0) {
            throw new MalformedURLException("Comma expected in data URI");
        }
        String contentType = uri.substring(DATA_URI_PREFIX.length(), commaIndex);
        String data = uri.substring(commaIndex + 1);
        if (contentType.toLowerCase().endsWith(BASE_64_ENCODING)) {
            try {
                mData = Base64.decode(Uri.decode(data), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                throw new MalformedURLException("Bad base64 in data URI");
            }
        } else {
            mData = percentDecode(data);
        }
        int semiIndex = contentType.indexOf(';');
        String mimeType = semiIndex >= 0 ? contentType.substring(0, semiIndex) : contentType;
        mMimeType = TextUtils.isEmpty(mimeType) ? DEFAULT_MIME_TYPE : mimeType.trim().toLowerCase();
    }

    /**
     * %XX escapes become their byte; every other character stays as its UTF-8 bytes.
     */
    private static byte[] percentDecode(String data) {
        byte[] raw = data.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[raw.length];
        int length = 0;
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length) {
                int high = Character.digit(raw[i + 1], 16);
                int low = Character.digit(raw[i + 2], 16);
                if (high >= 0 && low >= 0) {
                    out[length++] = (byte) ((high << 4) | low);
                    i += 2;
                    continue;
                }
            }
            out[length++] = raw[i];
        }
        byte[] result = new byte[length];
        System.arraycopy(out, 0, result, 0, length);
        return result;
    }

    public static boolean isDataUri(String text) {
        return text != null && text.regionMatches(true, 0, DATA_URI_PREFIX, 0, DATA_URI_PREFIX.length());
    }

    public byte[] getData() {
        return mData;
    }

    public String getMimeType() {
        return mMimeType;
    }
}
