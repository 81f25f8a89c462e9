/*
 * PagerAdapter over a list of ready-made views. instantiateItem adds the view at a position to the
 * container and returns that same view as the page key. destroyItem removes it again, and
 * isViewFromObject matches page and key by identity.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over a fixed list of views: each page is the view at its position.
 */
public class GuideAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied, so the count follows whatever the caller's list contains.
     */
    ArrayList<View> viewContainter;

    public GuideAdapter(ArrayList<View> views) {
        this.viewContainter = views;
    }

    @Override
    public int getCount() {
        return viewContainter.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewContainter.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewContainter.get(position));
        return viewContainter.get(position);
    }
}
