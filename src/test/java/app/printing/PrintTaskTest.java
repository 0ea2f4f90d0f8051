package app.printing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import imaging.ImageTagBuilder;

@RunWith(RobolectricTestRunner.class)
public class PrintTaskTest {
    @Rule
    public TemporaryFolder printerDir = new TemporaryFolder();

    @After
    public void forgetPrinter() {
        System.clearProperty("printer.dir");
    }

    @Test
    public void taggedReceiptReachesThePrinterAsLinesOfThePaperWidth() throws Exception {
        System.setProperty("printer.dir", printerDir.getRoot().getPath());
        PrintJob job = new PrintJob(null, 203, 48f, 32);
        Bitmap logo = Bitmap.createBitmap(600, 150, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        job.textToPrint = "[C]<img>" + ImageTagBuilder.build(job, logo) + "</img>\n"
                + "[L]\n"
                + "[C]<b><font size='tall'>CORNER SHOP</font></b>\n"
                + "[L]Invoice : 42\n"
                + "[L]ITEM QTY[R]UNIT PRICE[R]AMOUNT\n"
                + "[L]1) Long named item ~ (120.0)\n"
                + "[R]<b>2.00</b>[R]60.00[R]120.00\n"
                + "[R]TOTAL :[R]120.00\n"
                + "[C]Software by: www.billing-software.example[R]admin\n"
                + "[C]<barcode type='128' height='10'>42</barcode>\n";

        new PrintTask(RuntimeEnvironment.getApplication()).execute(job).get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> printed = Files.readAllLines(new File(printerDir.getRoot(), "receipts.txt").toPath(), StandardCharsets.UTF_8);
        assertEquals(Arrays.asList(
                "         [image 384x96]         ",
                "                                ",
                "          CORNER SHOP           ",
                "Invoice : 42                    ",
                "ITEM QTY    UNIT PRICE    AMOUNT",
                "1) Long named item ~ (120.0)    ",
                "       2.00      60.00    120.00",
                "         TOTAL :          120.00",
                "Software by: www           admin",
                ".billing-softwar                ",
                "   e.example                    ",
                "       [barcode 128: 42]        ",
                "--- cut ---"), printed);
        assertEquals("Printed successfully", ShadowToast.getTextOfLatestToast());

        // The 3 Inch layouts draw their rules one character wider than the 47 they print.
        PrintJob wide = new PrintJob(null, 203, 70f, 47);
        wide.textToPrint = "[C]------------------------------------------------\n[L]Date From[L]2024-01-02";
        assertEquals(Arrays.asList("-----------------------------------------------",
                "Date From               2024-01-02             "), wide.lines());
    }
}
