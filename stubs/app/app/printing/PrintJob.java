// Stand-in for the ESC/POS thermal-printer library the code imports (JitPack-only, not served): a receipt print job.
package app.printing;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import connection.PrintOptions;

/**
 * One receipt for a thermal printer: the printer (null means the first paired one), its dpi, paper
 * width in millimetres and characters per line, and the tagged text. Each text line is a row of
 * columns opened by [L], [C] or [R] (left, centred, right); the columns share the line equally, and
 * a column's text longer than its share continues on the next printed line, except a rule of one
 * repeated character, which is cut to its share. <b>, <u> and <font> only style the text; a line
 * holding <img>hex</img> or <barcode ...>data</barcode> prints that image or barcode instead.
 */
public final class PrintJob {
    private static final Pattern COLUMN_TAG = Pattern.compile("\\[([LCR])\\]");
    private static final Pattern STYLE_TAG = Pattern.compile("</?(b|u|font)(\\s[^>]*)?>");
    private static final Pattern IMAGE = Pattern.compile("<img>([0-9A-Fa-f]*)</img>");
    private static final Pattern BARCODE = Pattern.compile("<barcode([^>]*)>(.*?)</barcode>");
    private static final Pattern TYPE = Pattern.compile("type='([^']*)'");

    public final PrintOptions connection;
    public final int printerDpi;
    public final float printerWidthMM;
    public final int printerNbrCharactersPerLine;
    public String textToPrint = "";

    public PrintJob(PrintOptions connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.connection = connection;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    /** Printable width in dots. */
    public int printerWidthPx() {
        return Math.round(printerWidthMM / 25.4f * printerDpi);
    }

    /** The text as printed lines, each exactly printerNbrCharactersPerLine characters wide. */
    List<String> lines() {
        List<String> out = new ArrayList<>();
        for (String line : textToPrint.split("\n")) {
            Matcher image = IMAGE.matcher(line);
            Matcher barcode = BARCODE.matcher(line);
            if (image.find()) {
                // The raster starts with bytes per row and height, each as two little-endian bytes.
                String hex = image.group(1) + "00000000";
                int width = Integer.parseInt(hex.substring(2, 4) + hex.substring(0, 2), 16) * 8;
                int height = Integer.parseInt(hex.substring(6, 8) + hex.substring(4, 6), 16);
                out.add(align("[image " + width + "x" + height + "]", 'C', printerNbrCharactersPerLine));
            } else if (barcode.find()) {
                Matcher type = TYPE.matcher(barcode.group(1));
                out.add(align("[barcode " + (type.find() ? type.group(1) : "") + ": " + barcode.group(2) + "]", 'C', printerNbrCharactersPerLine));
            } else {
                layoutColumns(line, out);
            }
        }
        return out;
    }

    private void layoutColumns(String line, List<String> out) {
        List<Character> aligns = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        Matcher tag = COLUMN_TAG.matcher(line);
        int start = 0;
        Character align = null;
        while (tag.find()) {
            // Text before the first tag is a left column of its own.
            if (align != null || tag.start() > 0) {
                aligns.add(align == null ? 'L' : align);
                texts.add(line.substring(start, tag.start()));
            }
            align = tag.group(1).charAt(0);
            start = tag.end();
        }
        aligns.add(align == null ? 'L' : align);
        texts.add(line.substring(start));

        int count = texts.size();
        int[] widths = new int[count];
        List<List<String>> pieces = new ArrayList<>();
        int rows = 1;
        for (int i = 0; i < count; i++) {
            widths[i] = printerNbrCharactersPerLine / count + (i < printerNbrCharactersPerLine % count ? 1 : 0);
            String text = STYLE_TAG.matcher(texts.get(i)).replaceAll("");
            // A rule (one character repeated) is cut to its share instead of running on.
            if (text.length() > widths[i] && text.replace(text.substring(0, 1), "").isEmpty()) {
                text = text.substring(0, widths[i]);
            }
            List<String> chunks = new ArrayList<>();
            for (int p = 0; p < text.length(); p += widths[i]) {
                chunks.add(text.substring(p, Math.min(text.length(), p + widths[i])));
            }
            pieces.add(chunks);
            rows = Math.max(rows, chunks.size());
        }
        for (int r = 0; r < rows; r++) {
            StringBuilder printed = new StringBuilder();
            for (int i = 0; i < count; i++) {
                List<String> chunks = pieces.get(i);
                printed.append(align(r < chunks.size() ? chunks.get(r) : "", aligns.get(i), widths[i]));
            }
            out.add(printed.toString());
        }
    }

    private static String align(String text, char align, int width) {
        if (text.length() >= width) {
            return text.substring(0, width);
        }
        int space = width - text.length();
        int before = align == 'R' ? space : align == 'C' ? space / 2 : 0;
        StringBuilder padded = new StringBuilder();
        for (int i = 0; i < before; i++) padded.append(' ');
        padded.append(text);
        while (padded.length() < width) padded.append(' ');
        return padded.toString();
    }
}
