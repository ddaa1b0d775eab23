/*
 * Hosts three screens that bottom navigation swaps in one container, looks for a QL-820NWB label
 * printer on a background thread at start, and prints views drawn into bitmaps on that printer.
 * The discovery thread writes printerIPAddress, and the UI thread reads it through
 * getPrinterIPAddress and printMultipleImages. scannedcode carries a scan result from
 * onActivityResult to the List screen, which then resets it with setScannedcode. getRenderoption
 * builds QR options from this activity's private preferences, and startbillflow connects, queries
 * the product and then launches the purchase, falling back to a toast at each failure.
 */
package com.elvovia.giftcardprinter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brother.ptouch.sdk.NetPrinter;
import com.brother.ptouch.sdk.Printer;
import com.elvovia.giftcardprinter.ui.dashboard.DashboardFragment;
import com.elvovia.giftcardprinter.ui.home.HomeFragment;
import com.elvovia.giftcardprinter.ui.notifications.NotificationsFragment;
import com.github.sumimakito.awesomeqr.option.RenderOption;
import com.github.sumimakito.awesomeqr.option.background.StillBackground;
import com.github.sumimakito.awesomeqr.option.color.Color;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hosts the Generate, List and Settings screens behind bottom navigation, with Scan and Premium in
 * the action bar. Looks for the label printer at start and prints card views on it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Passed to startActivityForResult for the scanner and checked again in onActivityResult to
     * pick out that result.
     */
    private static final int SCAN_REQUEST = 1;

    // Empty until a printer is found; callers compare it with "", so it is never null.
    private volatile String printerIPAddress = "";
    /**
     * "" means no scan is waiting; otherwise it holds the scanner's "qrcode" extra until the List
     * screen takes it.
     */
    private String scannedcode = "";
    /**
     * Kept so that scan results and Premium can switch tabs with setSelectedItemId, which goes
     * through the same listener as a tap.
     */
    private BottomNavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navView = findViewById(R.id.nav_view);
        // Returning true marks the tapped item as selected.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showScreen(item.getItemId());
                return true;
            }
        });
        // Only a fresh start shows Home here; after recreation the fragment manager restores the
        // screen that was shown.
        if (savedInstanceState == null) {
            showScreen(R.id.navigation_home);
        }
        // Runs on every onCreate, recreation included, so the address is looked up again.
        searchPrinter();
    }

    /**
     * Replaces the shown screen, so its fragment stays the only one in the fragment manager.
     */
    private void showScreen(int itemId) {
        Fragment fragment;
        // Any id other than these two falls through to the Generate screen.
        if (itemId == R.id.navigation_dashboard) {
            fragment = new DashboardFragment();
        } else if (itemId == R.id.navigation_notifications) {
            fragment = new NotificationsFragment();
        } else {
            fragment = new HomeFragment();
        }
        // commitNow applies the replace before returning, so a shownScreen() call right after (as
        // in the Premium branch) already sees the new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commitNow();
    }

    /**
     * Whatever fragment sits in the container; null until the first showScreen has run.
     */
    private Fragment shownScreen() {
        return getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /**
     * Looks for the printer off the UI thread; the first one found is used, and the Generate
     * screen, if shown, enables its print checkbox.
     */
    private void searchPrinter() {
        new Thread(new Runnable() {
            public void run() {
                // The search by model name runs on this worker thread, and only the first printer
                // it returns is used.
                NetPrinter[] netPrinters = new Printer().getNetPrinters("QL-820NWB");
                if (netPrinters.length == 0) {
                    Log.e("MA", "no printer found");
                    return;
                }
                Log.e("MA", "printer found: " + netPrinters[0].modelName + ", " + netPrinters[0].ipAddress);
                // Set before the UI runnable is posted, so the print checkbox is enabled only once
                // the address is readable.
                printerIPAddress = netPrinters[0].ipAddress;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked when the runnable runs; if another screen is shown by then,
                        // nothing is enabled here.
                        if (shownScreen() instanceof HomeFragment) {
                            ((HomeFragment) shownScreen()).enableprintcheckbox();
                        }
                    }
                });
            }
        }).start();
    }

    public String getPrinterIPAddress() {
        return printerIPAddress;
    }

    public String getScannedcode() {
        return scannedcode;
    }

    /**
     * Takes no argument and only resets the code to "", meaning no scan is waiting.
     */
    public void setScannedcode() {
        scannedcode = "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_scan) {
            // The result comes back in onActivityResult under SCAN_REQUEST.
            startActivityForResult(new Intent(this, SimpleScannerActivity.class), SCAN_REQUEST);
            return true;
        } else if (item.getItemId() == R.id.action_premium) {
            // The dialog needs its fragment attached, so Settings is shown first.
            navView.setSelectedItemId(R.id.navigation_notifications);
            ((NotificationsFragment) shownScreen()).showpremium();
            return true;
        }
        // Any other item, such as Up, is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a missing result Intent leaves both scannedcode and the shown screen
        // unchanged.
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null) {
            // The List screen reads the code when its view is created, then clears it.
            scannedcode = data.getStringExtra("qrcode");
            // Switching tabs creates a new List fragment, and that fragment picks up the code.
            navView.setSelectedItemId(R.id.navigation_dashboard);
        }
    }

    /**
     * Draws the card view into a bitmap. A card that is not shown has no layout of its own, so it
     * is laid out here at the screen's width.
     */
    public Bitmap createBitmapFromView(Context context, View view) {
        // A shown card that has a width is drawn with its current layout. Otherwise it is measured
        // at exactly the screen width with unbounded height, so a 1080 px wide screen gives a 1080
        // px wide label as tall as its content.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling white first makes transparent parts of the card print as white.
        canvas.drawColor(0xFFFFFFFF);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Wraps the single card in a list so that it goes through the same print path as a batch.
     */
    public void createBitmapPrint(Context context, View view) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(createBitmapFromView(context, view));
        printMultipleImages(bitmaps);
    }

    /**
     * Sends all labels to the found printer as one job, off the UI thread.
     */
    public void printMultipleImages(final ArrayList<Bitmap> bitmaps) {
        // The address is read on the calling thread at call time, so the job keeps it even if it
        // changes later.
        final String ip = printerIPAddress;
        new Thread(new Runnable() {
            public void run() {
                Printer printer = new Printer();
                printer.setIpAddress(ip);
                try {
                    // Labels are sent in list order. An IOException stops the loop, so later
                    // labels are not sent, and the failure is only logged, not reported to the
                    // caller.
                    for (Bitmap bitmap : bitmaps) {
                        printer.printImage(bitmap);
                    }
                    Log.e("MA", "printed " + bitmaps.size() + " labels on " + ip);
                } catch (IOException e) {
                    Log.e("MA", "printing failed", e);
                }
            }
        }).start();
    }

    /**
     * The same QR options as the Settings preview: the saved colour (opaque black until one is
     * saved) and the saved background at 0.7 alpha when it decodes, with the card's code as content.
     */
    public RenderOption getRenderoption(Giftcard gc) {
        // Per-activity preferences: qrcolor, qrcolorint and bgimagefilepath are read from
        // MainActivity's own file.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        Color color = new Color();
        color.setLight(0xFFFFFFFF);
        // The string key decides whether the int is used. For example, qrcolor "FFE01010" with
        // qrcolorint 0xFFE01010 gives red dark modules, while an empty qrcolor keeps them black
        // whatever the int holds.
        color.setDark(sharedPref.getString("qrcolor", "").equals("") ? 0xFF000000 : sharedPref.getInt("qrcolorint", 0));
        color.setBackground(0xFFFFFFFF);
        RenderOption renderOption = new RenderOption();
        renderOption.setContent(gc.getGiftcard());
        renderOption.setSize(800);
        renderOption.setBorderWidth(20);
        renderOption.setPatternScale(0.35f);
        renderOption.setClearBorder(true);
        renderOption.setColor(color);
        String bgimgpth = sharedPref.getString("bgimagefilepath", "");
        // An empty path skips decoding. A path that fails to decode gives null, and the QR keeps
        // its plain white background.
        Bitmap backgroundBitmap = bgimgpth.equals("") ? null : BitmapFactory.decodeFile(bgimgpth);
        if (backgroundBitmap != null) {
            StillBackground stillBackground = new StillBackground();
            stillBackground.setBitmap(backgroundBitmap);
            stillBackground.setAlpha(0.7f);
            renderOption.setBackground(stillBackground);
        }
        return renderOption;
    }

    /**
     * Buys the premium package through the store's billing service. Where no store answers, the
     * user is told that the purchase is unavailable.
     */
    public void startbillflow() {
        // A new client is built on each call, and its purchase listener only logs the response
        // code.
        final BillingClient billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        Log.e("MA", "onPurchasesUpdated: " + billingResult.getResponseCode());
                    }
                })
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous: exactly one of the two callbacks below reports how it
        // went.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.e("MA", "onBillingSetupFinished: " + billingResult.getResponseCode());
                // Any setup code other than OK ends here with the toast.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    purchaseUnavailable();
                    return;
                }
                // Asks for the single in-app product id "premium".
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList("premium"))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
                        // An error code, a null list or an empty list all mean no product, so the
                        // toast is shown; otherwise the first product found is bought.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            billingClient.launchBillingFlow(MainActivity.this,
                                    BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                        } else {
                            purchaseUnavailable();
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection also shows the toast, and no reconnect is tried.
                purchaseUnavailable();
            }
        });
    }

    /**
     * runOnUiThread runs the toast at once when already on the UI thread and posts it otherwise,
     * so billing callbacks need not care which thread they arrive on.
     */
    private void purchaseUnavailable() {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this, R.string.purchase_unavailable, Toast.LENGTH_LONG).show();
            }
        });
    }
}
