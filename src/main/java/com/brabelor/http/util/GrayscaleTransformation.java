/*
 * Picasso transformation that redraws each loaded bitmap into a new ARGB_8888 bitmap of the same
 * size through a zero-saturation color filter, then frees the source and returns the grey copy.
 */
package com.brabelor.http.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Draws the loaded image in grey.
 */
public class GrayscaleTransformation implements Transformation {

    public GrayscaleTransformation(Picasso picasso) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);

        // Picasso requires a transformation that returns a new bitmap to recycle the source;
        // nothing may use the source afterwards.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "grayscale";
    }
}
