package calvovia.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Stream helpers in the shape of commons-io's IOUtils.
 */
public class IOUtils {
    private static final int BUFFER_SIZE = 4096;

    /**
     * Reads the whole stream as text in the platform's default charset.
     */
    public static String toString(InputStream input) throws IOException {
        return toString(input, null);
    }

    /**
     * Reads the whole stream as text; a null encoding means the default charset.
     */
    public static String toString(InputStream input, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = input.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return encoding == null ? out.toString() : out.toString(encoding);
    }

    /**
     * Copies the stream's text, decoded with the given encoding, into the writer.
     */
    public static void copy(InputStream input, Writer output, String encoding) throws IOException {
        Reader reader = encoding == null ? new InputStreamReader(input)
                : new InputStreamReader(input, Charset.forName(encoding));
        char[] buffer = new char[BUFFER_SIZE];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
    }

    /**
     * Writes the text, if any, to the writer.
     */
    public static void write(String data, Writer output) throws IOException {
        if (data != null) {
            output.write(data);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        AutoClose.closeQuietly(closeable);
    }
}
