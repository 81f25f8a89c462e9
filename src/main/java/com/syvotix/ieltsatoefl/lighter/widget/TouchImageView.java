/*
 * Zooms and pans the image by editing one Matrix that is set as the image matrix. fitImage resets
 * it when the drawable or the view size changes. The scale listener scales around the pinch focus,
 * clamped between the fit scale and MAX_ZOOM times it, and one-finger moves translate it. After
 * each change keepInView shifts the matrix so that on each axis the mapped image is centred if
 * smaller than the view, or covers it with no gap at the edges.
 */
package com.syvotix.ieltsatoefl.lighter.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image is fitted into the view, then zoomed by pinching (up to 4 times the fitted
 * size) and panned by dragging one finger, through the image matrix. The image never leaves the
 * view: a side narrower than the view stays centred.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused on each scale step.
     */
    private final float[] mValues = new float[9];
    private final PointF mLast = new PointF();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Stays 1 until an image with a known size has been fitted into a measured view.
     */
    private float mFitScale = 1f;
    /**
     * Set when a second finger goes down or up, so the next one-finger move starts afresh.
     */
    private boolean mRestart = true;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.getValues(mValues);
                float current = mValues[Matrix.MSCALE_X];
                // x and y scale stay equal because every postScale uses one factor for both.
                // Example: fit 0.5, current 1.5 and gesture factor 2 aim at 3, which is capped at
                // 2, so the applied factor is 2/1.5 = 1.33.
                float target = Math.max(mFitScale, Math.min(current * detector.getScaleFactor(), mFitScale * MAX_ZOOM));
                float factor = target / current;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // If ImageView's constructor sets a drawable from the layout, this runs before mMatrix is
        // assigned. fitImage then returns early because the view has no size yet.
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the image, which drops any current zoom and pan.
        fitImage();
    }

    /**
     * Scales the image to fit inside the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // An image without an intrinsic size cannot be fitted, so the matrix is left unchanged.
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Example: view 1000x500 and image 2000x2000 give scale min(0.5, 0.25) = 0.25, so the
        // image is 500x500 and is shifted by (250, 0).
        mFitScale = Math.min(width / (float) dw, height / (float) dh);
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((width - dw * mFitScale) / 2f, (height - dh * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the image bounds into view coordinates so they can be compared with the view edges.
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
    }

    /**
     * Examples in a 500 view: 40..340 shifts by 60 to be centred at 100..400; 20..1020 shifts by
     * -20; -600..400 shifts by 100.
     */
    private float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first so it can follow all pointers of a pinch.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                mRestart = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mRestart = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning while two fingers are down. The restart flag makes the next
                // one-finger move re-anchor mLast, so the image does not jump by the distance the
                // fingers travelled.
                if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
                    mRestart = true;
                } else if (mRestart) {
                    mLast.set(event.getX(), event.getY());
                    mRestart = false;
                } else {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    mLast.set(event.getX(), event.getY());
                    keepInView();
                    setImageMatrix(mMatrix);
                }
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
