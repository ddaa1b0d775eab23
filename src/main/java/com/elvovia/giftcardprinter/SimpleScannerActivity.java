/*
 * A full-screen barcode scanner that returns the first decoded code to the activity that started
 * it. It asks for camera permission when created and runs the camera only between onResume and
 * onPause. A successful scan puts the decoded text in the "qrcode" extra, sets RESULT_OK and
 * finishes, so callers must start it for a result.
 */
package com.elvovia.giftcardprinter;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.Result;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Created while the activity object is built, which is before onCreate calls request on it.
     */
    final RxPermissions rxPermissions = new RxPermissions(this);
    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        // The permission answer arrives later. A denial only shows a snackbar anchored on the
        // scanner view, and the view is shown either way.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    Log.e("MA", "CAMERA access granted");
                } else {
                    Snackbar.make(mScannerView, "You won't be able to scan qr codes without providing CAMERA access", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts, so the first decoded frame reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("SSA", "stopcamera called");
        // Stopping here frees the camera whenever the activity leaves the foreground. onResume
        // starts it again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("SSA", rawResult.getText()); // Prints scan results
        Log.v("SSA", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        Intent result = new Intent();
        result.putExtra("qrcode", rawResult.getText());
        setResult(RESULT_OK, result);
        finish();
    }
}
