/*
 * Stand-in for the awesome-qr library's still-image background, which no registry here serves:
 * a bitmap that AwesomeQrRenderer draws under the code at the given alpha.
 */
package com.github.sumimakito.awesomeqr.option.background;

import android.graphics.Bitmap;

public class StillBackground {
    private Bitmap bitmap;
    private float alpha = 0.6f;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getAlpha() {
        return alpha;
    }
}
