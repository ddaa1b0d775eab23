/*
 * Checks printer discovery, printing and QR rendering through the running app. Each test starts
 * with or without the printer, drives the screens, then decodes the written label images with
 * ZXing and compares them with the cards in DatabaseHelper. A printed card must decode to its
 * stored code and be marked "yes".
 */
package com.elvovia.giftcardprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Printer discovery, card rendering and printing, started from MainActivity. */
public class PrintingTest extends AppDriver {

    /**
     * The fixed code that the Settings preview and its test print are expected to encode.
     */
    private static final String PREVIEW_CODE = "67f4d3a7-91d1-4c52-8062-bf5ad96b6163";

    @Test
    public void discoveryFindsThePrinterOnThisMachineAndEnablesPrinting() throws Exception {
        startWithPrinter();
        assertEquals("127.0.0.1", activity.getPrinterIPAddress());
        assertTrue(activity.findViewById(R.id.printcheckbox).isEnabled());
        show(R.id.navigation_notifications);
        assertTrue(activity.findViewById(R.id.testprint).isEnabled());
    }

    @Test
    public void withoutAPrinterEveryPrintIsDisabled() throws Exception {
        start();
        // Gives the discovery thread time to finish finding nothing before the address is checked.
        Thread.sleep(200);
        idle();
        assertEquals("", activity.getPrinterIPAddress());
        assertFalse(activity.findViewById(R.id.printcheckbox).isEnabled());
        // Generating still works without a printer; only the print controls stay disabled.
        generate("10", "1");
        show(R.id.navigation_dashboard);
        assertFalse(row(0).findViewById(R.id.printedbutton).isEnabled());
        show(R.id.navigation_notifications);
        assertFalse(activity.findViewById(R.id.testprint).isEnabled());
        tap(R.id.testprint);
        // The click still runs even though the button is disabled, so the message is what the
        // handler shows when no printer is known.
        assertEquals("No available printers.", snackbar());
    }

    @Test
    public void generateAndPrintSendsEveryCardToThePrinter() throws Exception {
        startWithPrinter();
        ((CheckBox) activity.findViewById(R.id.printcheckbox)).setChecked(true);
        generate("25", "2");
        // Compared as a set, because the order of labels and the order of database rows need not
        // match.
        Set<String> printed = new HashSet<>();
        for (File label : labels(2)) {
            printed.add(decode(image(label)));
        }
        List<Giftcard> cards = new DatabaseHelper(activity).getAllNotes();
        assertEquals(2, cards.size());
        for (Giftcard card : cards) {
            assertTrue(printed.contains(card.getGiftcard()));
            assertEquals("yes", card.getPrinted());
        }
    }

    @Test
    public void printFromARowPrintsThatCardAndMarksItPrinted() throws Exception {
        startWithPrinter();
        generate("40", "1");
        show(R.id.navigation_dashboard);
        row(0).findViewById(R.id.printedbutton).performClick();
        idle();
        // The database starts empty in each test, so id 1 is the one card just generated.
        Giftcard card = new DatabaseHelper(activity).getNote(1);
        assertEquals("yes", card.getPrinted());
        assertEquals(card.getGiftcard(), decode(image(labels(1)[0])));
    }

    @Test
    public void settingsShowsAQrPreviewAndTestPrintsIt() throws Exception {
        startWithPrinter();
        show(R.id.navigation_notifications);
        // The preview must be a BitmapDrawable, or the cast fails the test.
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcodeiv)).getDrawable()).getBitmap();
        assertEquals(PREVIEW_CODE, decode(preview));
        tap(R.id.testprint);
        assertEquals(PREVIEW_CODE, decode(image(labels(1)[0])));
    }
}
