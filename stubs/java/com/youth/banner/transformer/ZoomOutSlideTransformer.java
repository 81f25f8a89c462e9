/** Stand-in for the (not served) youth Banner 1.4 ZoomOutSlideTransformer: the pages beside the current one shrink and fade as they slide away. */
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            return;
        }
        float scale = Math.max(.85f, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(.5f + (scale - .85f) / .15f * .5f);
    }
}
