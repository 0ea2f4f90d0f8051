// Stand-in for the ESC/POS thermal-printer library the code imports (JitPack-only, not served): its bitmap-to-<img>-tag converter.
package imaging;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.printing.PrintJob;

/**
 * Turns a bitmap into the hexadecimal text of an <img> print tag: a 1-bit raster no wider than the
 * job's paper, as 2-byte little-endian bytes-per-row and height followed by the rows, 8 dots a
 * byte, most significant bit first. A dot is black where the pixel is opaque and dark.
 */
public final class ImageTagBuilder {
    private ImageTagBuilder() {
    }

    public static String build(PrintJob printJob, Bitmap bitmap) {
        int maxWidth = printJob.printerWidthPx() / 8 * 8;
        if (bitmap.getWidth() > maxWidth) {
            int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        StringBuilder hex = new StringBuilder();
        appendByte(hex, bytesPerRow % 256);
        appendByte(hex, bytesPerRow / 256);
        appendByte(hex, height % 256);
        appendByte(hex, height / 256);
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width) {
                        int pixel = bitmap.getPixel(x, y);
                        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                        if (Color.alpha(pixel) > 127 && luminance < 128) {
                            value |= 0x80 >> bit;
                        }
                    }
                }
                appendByte(hex, value);
            }
        }
        return hex.toString();
    }

    private static void appendByte(StringBuilder hex, int value) {
        hex.append(Character.forDigit(value >> 4, 16)).append(Character.forDigit(value & 15, 16));
    }
}
