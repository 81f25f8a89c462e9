/** Stand-in for the (not served) DiscreteScrollView: a RecyclerView that pages one item at a time, transforms items by their distance from the centre and reports scroll start, progress and end. */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, @NonNull T currentHolder, @NonNull T newCurrent);
    }

    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<ScrollStateChangeListener> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int currentPosition = NO_POSITION;
    private boolean scrolling;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library, whose own layout manager lays the current item out at the centre, a
        // LinearLayoutManager starts items at the leading edge. So an item narrower than this view
        // starts off centre until PagerSnapHelper snaps a scroll, and until then positionOf gives
        // it a nonzero value.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != SCROLL_STATE_IDLE && !scrolling) {
                    scrolling = true;
                    ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                    if (holder != null) {
                        for (ScrollStateChangeListener l : new ArrayList<>(listeners)) {
                            l.onScrollStart(holder, currentPosition);
                        }
                    }
                } else if (newState == SCROLL_STATE_IDLE && scrolling) {
                    scrolling = false;
                    View snapped = snapHelper.findSnapView(layoutManager);
                    if (snapped != null) {
                        currentPosition = layoutManager.getPosition(snapped);
                        ViewHolder holder = getChildViewHolder(snapped);
                        for (ScrollStateChangeListener l : new ArrayList<>(listeners)) {
                            l.onScrollEnd(holder, currentPosition);
                        }
                    }
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransform();
                ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
                if (current == null || listeners.isEmpty()) {
                    return;
                }
                float position = -positionOf(current.itemView);
                int next = currentPosition + (position > 0 ? 1 : -1);
                ViewHolder newCurrent = findViewHolderForAdapterPosition(next);
                if (newCurrent != null) {
                    for (ScrollStateChangeListener l : new ArrayList<>(listeners)) {
                        l.onScroll(position, current, newCurrent);
                    }
                }
            }
        });
    }

    public void setOrientation(com.yarolegovich.discretescrollview.Orientation orientation) {
        layoutManager.setOrientation(orientation == com.yarolegovich.discretescrollview.Orientation.HORIZONTAL ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }

    public void addScrollStateChangeListener(@NonNull ScrollStateChangeListener<?> listener) {
        listeners.add(listener);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransform();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (currentPosition == NO_POSITION || findViewHolderForAdapterPosition(currentPosition) == null) {
            View snapped = snapHelper.findSnapView(layoutManager);
            if (snapped != null) {
                currentPosition = layoutManager.getPosition(snapped);
            }
        }
        applyItemTransform();
    }

    /** Distance of the item's centre from this view's centre, in item sizes, within -1..1. */
    private float positionOf(View child) {
        boolean horizontal = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
        float size = horizontal ? child.getWidth() : child.getHeight();
        if (size == 0) {
            return 0;
        }
        float childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
        float parentCenter = horizontal ? getWidth() / 2f : getHeight() / 2f;
        return Math.max(-1f, Math.min(1f, (childCenter - parentCenter) / size));
    }

    private void applyItemTransform() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, positionOf(child));
        }
    }
}
