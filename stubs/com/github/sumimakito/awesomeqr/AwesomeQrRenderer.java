/*
 * Stand-in for the awesome-qr library's renderer, which no registry here serves. It draws for real
 * with ZXing's encoder: the QR code of the content at the given size and border, finder and
 * alignment patterns whole and the other modules as dots scaled by the pattern scale, in the dark
 * and light colours, over the background colour and the still background image at its alpha.
 */
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.sumimakito.awesomeqr.option.RenderOption;
import com.github.sumimakito.awesomeqr.option.background.StillBackground;
import com.github.sumimakito.awesomeqr.option.color.Color;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Collections;

public class AwesomeQrRenderer {

    public static RenderResult render(RenderOption option) throws WriterException {
        QRCode code = Encoder.encode(option.getContent(), ErrorCorrectionLevel.H,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        ByteMatrix matrix = code.getMatrix();
        int[] centers = code.getVersion().getAlignmentPatternCenters();
        int size = option.getSize();
        int border = option.getBorderWidth();
        int n = matrix.getWidth();
        // Whole pixels a module, so that every module is the same size; the rest widens the border.
        int cell = (size - 2 * border) / n;
        int offset = (size - cell * n) / 2;
        Color color = option.getColor();
        RectF inner = new RectF(offset, offset, offset + cell * n, offset + cell * n);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color.getBackground());
        Paint paint = new Paint();
        StillBackground background = option.getBackground();
        boolean image = background != null && background.getBitmap() != null;
        if (image) {
            // The light modules become dots too, so that the image shows between them.
            Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            imagePaint.setAlpha(Math.round(background.getAlpha() * 255));
            canvas.drawBitmap(background.getBitmap(), null,
                    option.getClearBorder() ? inner : new RectF(0, 0, size, size), imagePaint);
        } else {
            paint.setColor(color.getLight());
            canvas.drawRect(inner, paint);
        }
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                boolean dark = matrix.get(x, y) == 1;
                if (!dark && !image) {
                    continue;
                }
                boolean whole = isFinder(x, y, n) || isAlignment(x, y, n, centers);
                float inset = whole ? 0 : cell * (1 - option.getPatternScale()) / 2;
                paint.setColor(dark ? color.getDark() : color.getLight());
                canvas.drawRect(offset + x * cell + inset, offset + y * cell + inset,
                        offset + (x + 1) * cell - inset, offset + (y + 1) * cell - inset, paint);
            }
        }
        return new RenderResult(bitmap);
    }

    private static boolean isFinder(int x, int y, int n) {
        return (x < 8 || x >= n - 8) && y < 8 || x < 8 && y >= n - 8;
    }

    private static boolean isAlignment(int x, int y, int n, int[] centers) {
        for (int cx : centers) {
            for (int cy : centers) {
                if (!isFinder(cx, cy, n) && Math.abs(x - cx) <= 2 && Math.abs(y - cy) <= 2) {
                    return true;
                }
            }
        }
        return false;
    }
}
