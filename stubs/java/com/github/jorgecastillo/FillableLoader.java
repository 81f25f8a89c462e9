/** Stand-in for the (not served) FillableLoader: draws an SVG outline stroke by stroke, then fills it up to the percentage set, through its clipping transform. */
package com.github.jorgecastillo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.SystemClock;
import android.support.v4.graphics.PathParser;
import android.view.View;

import com.github.jorgecastillo.clippingtransforms.ClippingTransform;
import com.github.jorgecastillo.listener.OnStateChangeListener;

public class FillableLoader extends View {
    /** States reported to the OnStateChangeListener. */
    static final int NOT_STARTED = 0, STROKE_STARTED = 1, FILL_STARTED = 2, FINISHED = 3;

    private final Path svgPath;
    private final Path scaledPath = new Path();
    private final Path strokeSegment = new Path();
    private final int originalWidth, originalHeight;
    private final int strokeDrawingDuration, fillDuration;
    private final ClippingTransform clippingTransform;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStateChangeListener listener;
    private int state = NOT_STARTED;
    private long startTime;
    /** Shown fill (0..1) and the fill it moves toward at 1 per fillDuration. */
    private float fill, targetFill;
    private long lastFrame;

    /**
     * Only this package-private constructor exists, fed by FillableLoaderBuilder, so this stub
     * cannot be inflated from an XML layout, unlike the library's FillableLoader, which also takes
     * its settings from layout attributes.
     */
    FillableLoader(Context context, String path, int originalWidth, int originalHeight, int strokeColor, int fillColor,
                   int strokeDrawingDuration, int fillDuration, ClippingTransform clippingTransform, int percentage) {
        super(context);
        svgPath = PathParser.createPathFromPathData(path);
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.strokeDrawingDuration = strokeDrawingDuration;
        this.fillDuration = fillDuration;
        this.clippingTransform = clippingTransform;
        targetFill = percentage / 100f;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        strokePaint.setColor(strokeColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        listener = l;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        changeState(STROKE_STARTED);
        postInvalidateOnAnimation();
    }

    /** The fill moves from where it is to this percentage (0..100). */
    public void setPercentage(float percentage) {
        targetFill = Math.max(0, Math.min(100, percentage)) / 100f;
        if (state == FINISHED) {
            changeState(FILL_STARTED);
        }
        postInvalidateOnAnimation();
    }

    private void changeState(int newState) {
        state = newState;
        lastFrame = SystemClock.uptimeMillis();
        if (listener != null) {
            listener.onStateChange(newState);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Matrix matrix = new Matrix();
        matrix.setScale((float) w / originalWidth, (float) h / originalHeight);
        svgPath.transform(matrix, scaledPath);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == NOT_STARTED) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float strokePhase = Math.min(1f, (now - startTime) / (float) Math.max(1, strokeDrawingDuration));
        PathMeasure measure = new PathMeasure(scaledPath, false);
        strokeSegment.reset();
        measure.getSegment(0, measure.getLength() * strokePhase, strokeSegment, true);
        canvas.drawPath(strokeSegment, strokePaint);
        if (state == STROKE_STARTED && strokePhase >= 1) {
            changeState(FILL_STARTED);
        }
        if (state != STROKE_STARTED) {
            float step = (now - lastFrame) / (float) Math.max(1, fillDuration);
            lastFrame = now;
            fill = fill < targetFill ? Math.min(targetFill, fill + step) : Math.max(targetFill, fill - step);
            canvas.save();
            canvas.clipPath(scaledPath);
            if (clippingTransform != null) {
                clippingTransform.transform(canvas, fill, this);
            }
            canvas.drawPath(scaledPath, fillPaint);
            canvas.restore();
            if (state == FILL_STARTED && fill == targetFill) {
                changeState(FINISHED);
            }
        }
        if (state != FINISHED) {
            postInvalidateOnAnimation();
        }
    }
}
