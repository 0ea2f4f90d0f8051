package app.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip archive at zipPath, one entry per added file under the file's own name. The caller
 * closes outputStream when all files are in.
 */
public final class ZipArchiver {
    public final ZipOutputStream outputStream;

    public ZipArchiver(String zipPath) throws IOException {
        outputStream = new ZipOutputStream(new FileOutputStream(zipPath));
    }

    public void addFile(String path) throws IOException {
        File file = new File(path);
        outputStream.putNextEntry(new ZipEntry(file.getName()));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        outputStream.closeEntry();
    }
}
