/** Stand-in for the (not served) FillableLoader ClippingTransform: clips the canvas to the filled part before the fill is drawn. */
package com.github.jorgecastillo.clippingtransforms;

import android.graphics.Canvas;
import android.view.View;

public interface ClippingTransform {
    /** currentFillPhase: 0 empty … 1 full. */
    void transform(Canvas canvas, float currentFillPhase, View view);
}
