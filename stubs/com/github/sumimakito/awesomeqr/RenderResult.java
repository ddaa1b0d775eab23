/*
 * Stand-in for the awesome-qr library's RenderResult, which no registry here serves: the bitmap
 * AwesomeQrRenderer drew. This stand-in draws still images only.
 */
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;

public class RenderResult {
    public enum OutputType { Still, GIF }

    private final Bitmap bitmap;

    public RenderResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public OutputType getType() {
        return OutputType.Still;
    }
}
