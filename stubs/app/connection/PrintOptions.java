package connection;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Stand-in for the Bluetooth receipt printer (a device) and the connection to it. The stand-in
 * printer is always paired; it appends every receipt it is sent, line by line as printed, to the
 * text file receipts.txt in the folder named by the system property "printer.dir", or, without
 * it, in printer/ under the app's files dir. Each receipt ends with a "--- cut ---" line.
 */
public class PrintOptions {
    private final File file;

    private PrintOptions(File file) {
        this.file = file;
    }

    /** The first paired printer. */
    public static PrintOptions selectFirstPaired(Context context) {
        String dir = System.getProperty("printer.dir");
        File folder = dir != null ? new File(dir) : new File(context.getFilesDir(), "printer");
        return new PrintOptions(new File(folder, "receipts.txt"));
    }

    public synchronized void print(List<String> lines) throws IOException {
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Printer not reachable: " + folder);
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try {
            for (String line : lines) {
                out.write(line);
                out.write('\n');
            }
            out.write("--- cut ---\n");
        } finally {
            out.close();
        }
    }
}
