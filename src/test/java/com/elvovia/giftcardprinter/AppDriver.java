/*
 * A base class for Robolectric tests that start MainActivity and act as a user would. Every action
 * ends by running the main looper for 100 ms, so posted UI work, such as the discovery thread's
 * runOnUiThread call, has run before the next check. Two system properties name a printer on this
 * machine and the folder that labels later reads, and each test's temporary folder keeps those
 * labels apart. Helpers such as snackbar, decode and hasColour read the results back from the
 * screen and from the label images.
 */
package com.elvovia.giftcardprinter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * Drives MainActivity as a user would: taps, typing, long presses, and what the screen and the
 * printer stand-in show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppDriver {

    /**
     * A fresh folder for each test, deleted afterwards, so label counts never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    MainActivity activity;

    @After
    public void forgetPrinter() {
        // Clearing both properties after each test means a test that calls only start() finds no
        // printer.
        System.clearProperty("brother.printers");
        System.clearProperty("brother.labels");
    }

    /** Starts the app with a QL-820NWB on this machine, waiting until it is found. */
    MainActivity startWithPrinter() throws Exception {
        // A QL-820NWB at the loopback address, matching the model name that searchPrinter looks
        // for.
        System.setProperty("brother.printers", "QL-820NWB@127.0.0.1");
        System.setProperty("brother.labels", new File(folder.getRoot(), "labels").getPath());
        start();
        // Polls up to 250 × 20 ms, about 5 s, until the discovery thread has set the address; then
        // idle runs the posted checkbox update.
        for (int i = 0; i < 250 && activity.getPrinterIPAddress().isEmpty(); i++) {
            Thread.sleep(20);
        }
        idle();
        return activity;
    }

    MainActivity start() {
        // setup() takes the activity through create, start and resume, so onCreate's first screen
        // and discovery thread are already running.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    void idle() {
        // Runs every main-looper task due within the next 100 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void show(int navigationItem) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(navigationItem);
        idle();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /**
     * performClick calls the click listener even on a disabled view, so tests can check what a
     * handler does without a printer.
     */
    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void generate(String amount, String count) {
        type(R.id.giftcardamountet, amount);
        type(R.id.giftcardcountet, count);
        tap(R.id.generatebutton);
    }

    RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * An index among the attached children, not an adapter position; it matches the position only
     * while the list is unscrolled.
     */
    View row(int position) {
        return list().getChildAt(position);
    }

    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    void longPress(View row) {
        // Touches 10 px inside the row's left edge, halfway down, so findChildViewUnder finds this
        // row.
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for one second of looper time lets GestureDetector's long-press timeout fire
        // before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list().dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The text of the newest snackbar on the screen. */
    String snackbar() {
        String[] found = {null};
        findSnackbar(activity.getWindow().getDecorView(), found);
        return found[0];
    }

    private void findSnackbar(View view, String[] found) {
        // The whole view tree is searched, and a later match overwrites an earlier one, so the
        // last snackbar text in traversal order wins.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found[0] = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findSnackbar(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Waits for the printer stand-in to write this many labels, oldest first. */
    File[] labels(int count) throws Exception {
        File labelFolder = new File(folder.getRoot(), "labels");
        // Polls up to about 5 s until at least count files exist. The extra 100 ms wait lets a
        // late extra label show up and fail the exact count below.
        for (int i = 0; i < 250 && (labelFolder.list() == null || labelFolder.list().length < count); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        File[] labels = labelFolder.listFiles();
        assertEquals(count, labels == null ? 0 : labels.length);
        // Sorted by path name, so the order follows the file names.
        Arrays.sort(labels);
        return labels;
    }

    static Bitmap image(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing reads the pixels as luminance and throws when no QR code is found, which fails the
        // calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Whether any pixel is within a few steps of the colour in each channel. */
    static boolean hasColour(Bitmap bitmap, int colour) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Alpha is ignored, and each channel may differ by up to 5: pixel 0xFF2498F0
                // matches colour 0xFF2196F3 (differences 3, 2, 3).
                if (Math.abs(((pixel >> 16) & 0xFF) - ((colour >> 16) & 0xFF)) < 6
                        && Math.abs(((pixel >> 8) & 0xFF) - ((colour >> 8) & 0xFF)) < 6
                        && Math.abs((pixel & 0xFF) - (colour & 0xFF)) < 6) {
                    return true;
                }
            }
        }
        return false;
    }
}
