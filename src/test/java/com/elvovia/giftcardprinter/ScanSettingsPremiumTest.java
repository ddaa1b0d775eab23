/*
 * Checks scanning, the Settings colour and background pickers, and the Premium flow through the
 * running app. The colour and background tests each save a choice, then look for its colour in
 * both the Settings preview and a freshly printed label. The scan helper covers the camera
 * permission either granted or refused, then checks that the List screen is filtered to the
 * scanned card and the pending code is cleared.
 */
package com.elvovia.giftcardprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvovia.giftcardprinter.ui.notifications.NotificationsFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Scan, the Settings pickers and Premium, started from MainActivity. */
public class ScanSettingsPremiumTest extends AppDriver {

    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcodeiv)).getDrawable()).getBitmap();
    }

    /**
     * Prints one new card through the Generate screen and first checks that its label still
     * decodes, so the colour checks are run on a readable QR code.
     */
    private Bitmap printOneCard() throws Exception {
        show(R.id.navigation_home);
        ((CheckBox) activity.findViewById(R.id.printcheckbox)).setChecked(true);
        generate("50", "1");
        Bitmap label = image(labels(1)[0]);
        assertEquals(new DatabaseHelper(activity).getNote(1).getGiftcard(), decode(label));
        return label;
    }

    /**
     * Starts without a printer, makes two cards, then plays the scanner's round trip by hand:
     * capture the started Intent, build the scanner from it, feed a result and hand its result
     * back to MainActivity.
     */
    private Intent scan(boolean granted) {
        start();
        generate("25", "2");
        shadowOf(activity).clickMenuItem(R.id.action_scan);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SimpleScannerActivity.class.getName(), scan.getComponent().getClassName());
        if (granted) {
            // Granted before the scanner is built, so it finds the permission already in place and
            // is not expected to ask.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, scan).setup().get();
        if (!granted) {
            assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
            // Answers the scanner's own permission request as denied, using the request code it
            // asked with.
            scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
            idle();
            assertEquals("You won't be able to scan qr codes without providing CAMERA access",
                    ((android.widget.TextView) scanner.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        }
        // Scans card 2, so the filtered list must show exactly that card and not card 1.
        String code = new DatabaseHelper(activity).getNote(2).getGiftcard();
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        assertEquals(code, ((EditText) activity.findViewById(R.id.searchet)).getText().toString());
        assertEquals(1, list().getChildCount());
        assertEquals(code, text(row(0), R.id.note));
        // Cleared once the List screen has read it, so a later visit to that screen does not
        // filter again.
        assertEquals("", activity.getScannedcode());
        return scan;
    }

    @Test
    public void scanOpensTheListOnTheScannedCard() {
        scan(true);
    }

    @Test
    public void scanWarnsWithoutCameraAccessAndStillReturnsTheCode() {
        scan(false);
    }

    @Test
    public void qrColourIsSavedRedrawnAndPrinted() throws Exception {
        startWithPrinter();
        show(R.id.navigation_notifications);
        tap(R.id.qrcodecolorbutton);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = dialog.findViewById(R.id.colorPickerView);
        long time = SystemClock.uptimeMillis();
        // A down and up at the middle of the picker, a third of the way down; the assertions below
        // check only the colour that gets saved.
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 3f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, picker.getWidth() / 2f, picker.getHeight() / 3f, 0));
        idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        int colour = activity.getPreferences(0).getInt("qrcolorint", 0);
        // The string copy is the int in eight hex digits, e.g. 0xFFE01010 saved as "FFE01010".
        assertEquals(String.format("%08X", colour), activity.getPreferences(0).getString("qrcolor", ""));
        // Red above 0xC0 and green below 0x80 confirm that a strongly red colour was picked, not
        // the default black.
        assertTrue((colour & 0xFF0000) > 0xC00000 && (colour & 0xFF00) < 0x8000);
        assertTrue(hasColour(preview(), colour));
        assertTrue(hasColour(printOneCard(), colour));
    }

    @Test
    public void qrBackgroundImageIsSavedRedrawnAndPrinted() throws Exception {
        File picked = folder.newFile("logo.png");
        Bitmap logo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFFFFFFFF);
        Paint blue = new Paint();
        blue.setColor(0xFF2196F3);
        new Canvas(logo).drawCircle(30, 30, 20, blue);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The image is written to a file first, because the app saves and decodes the picked
            // file by its path.
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 0.7 of the blue over white
        int shown = 0xFF6BB8F7;

        startWithPrinter();
        show(R.id.navigation_notifications);
        // The colour must be missing before the pick, so finding it later proves it comes from the
        // background.
        assertTrue(!hasColour(preview(), shown));
        tap(R.id.qrcodelogobutton);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        // The stored path is the one getRenderoption decodes for every later QR code.
        assertEquals(picked.getPath(), activity.getPreferences(0).getString("bgimagefilepath", ""));
        assertTrue(hasColour(preview(), shown));
        assertTrue(hasColour(printOneCard(), shown));
    }

    @Test
    public void premiumOpensOnSettingsAndAnswersUnpaid() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_premium);
        idle();
        // This relies on the shown screen being the first fragment in the manager, as replacing
        // the screen in showScreen keeps it.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof NotificationsFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buy Premium?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming starts startbillflow; in the test the flow ends in one of its failure
        // branches, which shows this toast.
        assertEquals(activity.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
