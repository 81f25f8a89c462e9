/** Stand-in for the (not served) FillableLoader WavesClippingTransform: the filled part rises from the bottom with a moving wave on top. */
package com.github.jorgecastillo.clippingtransforms;

import android.graphics.Canvas;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.View;

public class WavesClippingTransform implements ClippingTransform {
    private final Path wave = new Path();

    @Override
    public void transform(Canvas canvas, float currentFillPhase, View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        float level = h * (1 - currentFillPhase);
        float amplitude = currentFillPhase <= 0 || currentFillPhase >= 1 ? 0 : h / 30f;
        double shift = (SystemClock.uptimeMillis() % 2000) / 2000.0 * 2 * Math.PI;
        wave.reset();
        wave.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            wave.lineTo(x, level + amplitude * (float) Math.sin(x * 2 * Math.PI / Math.max(1, w) + shift));
        }
        wave.lineTo(w, h);
        wave.close();
        canvas.clipPath(wave);
    }
}
