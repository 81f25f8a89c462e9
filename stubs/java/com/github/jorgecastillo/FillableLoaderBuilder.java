/** Stand-in for the (not served) FillableLoaderBuilder: collects the settings, then builds the FillableLoader into its parent view. */
package com.github.jorgecastillo;

import android.view.ViewGroup;

import com.github.jorgecastillo.clippingtransforms.ClippingTransform;

public class FillableLoaderBuilder {
    private ViewGroup parentView;
    private ViewGroup.LayoutParams params;
    private String svgPath;
    private int percentage;
    private int originalWidth, originalHeight;
    private int strokeColor, fillColor;
    private int strokeDrawingDuration, fillDuration;
    private ClippingTransform clippingTransform;

    public FillableLoaderBuilder parentView(ViewGroup parent) {
        parentView = parent;
        return this;
    }

    public FillableLoaderBuilder layoutParams(ViewGroup.LayoutParams layoutParams) {
        params = layoutParams;
        return this;
    }

    public FillableLoaderBuilder svgPath(String path) {
        svgPath = path;
        return this;
    }

    public FillableLoaderBuilder percentage(int percent) {
        percentage = percent;
        return this;
    }

    public FillableLoaderBuilder originalDimensions(int width, int height) {
        originalWidth = width;
        originalHeight = height;
        return this;
    }

    public FillableLoaderBuilder strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public FillableLoaderBuilder fillColor(int color) {
        fillColor = color;
        return this;
    }

    public FillableLoaderBuilder strokeDrawingDuration(int duration) {
        strokeDrawingDuration = duration;
        return this;
    }

    public FillableLoaderBuilder fillDuration(int duration) {
        fillDuration = duration;
        return this;
    }

    public FillableLoaderBuilder clippingTransform(ClippingTransform transform) {
        clippingTransform = transform;
        return this;
    }

    public FillableLoader build() {
        FillableLoader loader = new FillableLoader(parentView.getContext(), svgPath, originalWidth, originalHeight,
                strokeColor, fillColor, strokeDrawingDuration, fillDuration, clippingTransform, percentage);
        if (params != null) {
            parentView.addView(loader, params);
        } else {
            parentView.addView(loader);
        }
        return loader;
    }
}
