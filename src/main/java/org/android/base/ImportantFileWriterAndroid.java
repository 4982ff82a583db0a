package org.android.base;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a byte array to a file, reporting success or failure.
 */
public class ImportantFileWriterAndroid {
    /**
     * The data is written to a temporary file first and then renamed over the target, so a
     * failure leaves any existing file untouched.
     */
    public static boolean writeFileAtomically(String fileName, byte[] data) {
        File target = new File(fileName);
        File tmp = new File(fileName + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
            out.getFD().sync();
        } catch (FileNotFoundException e) {
            return false; // Can't create the file or no permission to write it
        } catch (IOException e) {
            // May be an I/O error, like there's no free space left
            tmp.delete();
            return false;
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            return false;
        }
        return true;
    }
}
