package calvovia.common.util;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Unpacks every entry of the zip file into outputDir, keeping the entries' folders. An entry
     * whose path would leave outputDir is refused with an IOException.
     */
    public static void unZipFile(String zipFile, String outputDir) throws IOException {
        File outDir = new File(outputDir);
        if (!outDir.exists() && !outDir.mkdirs()) {
            throw new IOException("Cannot create " + outputDir);
        }
        String outPath = outDir.getCanonicalPath() + File.separator;
        InputStream in = null;
        ZipInputStream zip = null;
        try {
            in = new FileInputStream(zipFile);
            zip = new ZipInputStream(in);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(outPath)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    IOUtils.copy(zip, out);
                } finally {
                    AutoClose.closeQuietly(out);
                }
            }
        } finally {
            AutoClose.closeQuietly(zip);
            AutoClose.closeQuietly(in);
        }
    }
}
