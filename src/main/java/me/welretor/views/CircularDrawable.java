/*
 * The constructor fixes one size and a shader matrix; draw then paints a white disc of the full
 * radius and, over it, the image disc shrunk by the border width, so the ring is the white rim
 * left uncovered. Both intrinsic dimensions are that size, and drawing starts at the canvas
 * origin, not at the bounds.
 */
package me.welretor.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap cropped to a circle of diameter minDimen (centre-cropped to fill it), inside a white
 * ring of borderWidth.
 */
public class CircularDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBorderWidth;
    private final int mSize;

    public CircularDrawable(Bitmap bitmap, int borderWidth, int minDimen) {
        mBorderWidth = borderWidth;
        // A minDimen of 0 or less falls back to the bitmap's shorter side.
        mSize = minDimen > 0 ? minDimen : Math.min(bitmap.getWidth(), bitmap.getHeight());
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The floor of 1 avoids dividing by zero for a bitmap with an empty side.
        int bitmapSide = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        float scale = (float) mSize / bitmapSide;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Example: a 200x100 bitmap with size 50 is scaled by 0.5 to 100x50 and shifted by
        // (50-100)/2 = -25 in x and 0 in y, so the middle of the wider side fills the circle.
        matrix.postTranslate((mSize - bitmap.getWidth() * scale) / 2f, (mSize - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        mPaint.setShader(shader);
        mBorderPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = mSize / 2f;
        if (mBorderWidth > 0) {
            canvas.drawCircle(radius, radius, radius, mBorderPaint);
        }
        canvas.drawCircle(radius, radius, radius - mBorderWidth, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        mBorderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter applies to the image only; the ring stays white.
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the circle are left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
