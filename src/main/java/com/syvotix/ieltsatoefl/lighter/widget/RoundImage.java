/*
 * Draws the drawable as a circle. onDraw gets a bitmap for the drawable, scales it so its shorter
 * side spans the circle's diameter (the smaller view side), and centres it through a shader
 * matrix. It then fills a circle at the view centre with that BitmapShader. A drawable that is not
 * a bitmap is first rendered into a new bitmap.
 */
package com.syvotix.ieltsatoefl.lighter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image as a circle filling the middle of the view, cropped to the
 * centre. The background is drawn as usual.
 */
public class RoundImage extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    public RoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // With no drawable or no size yet, plain ImageView drawing is used instead.
        if (drawable == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = getBitmap(drawable, width, height);
        int size = Math.min(width, height);
        // Example: view 200x100 and bitmap 400x300 give size 100 and scale max(0.25, 0.333) =
        // 0.333, so the bitmap becomes 133x100 and is shifted by (33.3, 0).
        float scale = Math.max(size / (float) bitmap.getWidth(), size / (float) bitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        // CLAMP only matters outside the bitmap, which the scaled bitmap already covers inside the
        // circle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(width / 2f, height / 2f, size / 2f, mPaint);
    }

    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size, reported as -1, is rendered at the view's size
        // instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // A new bitmap is allocated on every draw of a non-bitmap drawable.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
