package org.android.base;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a byte array to a file, reporting success or failure.
 */
public class ImportantFileWriterAndroid {
    /**
     * Opening the stream truncates any existing file, so a failure after this point can leave it
     * empty or partly written.
     */
    public static boolean writeFileAtomically(String fileName, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            out.write(data);
            return true;
        } catch (FileNotFoundException e) {
            return false; // Can't create the file or no permission to write it
        } catch (IOException e) {
            // May be an I/O error, like there's no free space left
            return false;
        }
    }
}
