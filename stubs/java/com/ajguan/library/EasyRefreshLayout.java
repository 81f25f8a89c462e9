/** Stand-in for the (not served) EasyRefreshLayout (com.ajguan.library): hosts one scrolling child and reports a pull down at its top and a push up at its end. */
package com.ajguan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class EasyRefreshLayout extends FrameLayout {

    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }

    private final List<EasyEvent> events = new ArrayList<>();
    private boolean enablePullToRefresh = true;
    private boolean enableLoadMore = true;
    private boolean busy;
    private boolean childAtTop;
    private float downY;
    private final int touchSlop;

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addEasyEvent(EasyEvent event) {
        events.add(event);
    }

    public void setEnablePullToRefresh(boolean enable) {
        enablePullToRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    /** Ends the refresh or load-more in progress, so the next pull or push is reported again. */
    public void closeLoadView() {
        busy = false;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(0);
        }
    }

    /** Ends the refresh in progress, so the next pull is reported again. */
    public void refreshComplete() {
        closeLoadView();
    }

    /** Watches every gesture (the child keeps handling it): a drag down that starts with the child at its top refreshes, a drag up with the child at its end loads more. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    childAtTop = !child.canScrollVertically(-1);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = ev.getY() - downY;
                    if (enablePullToRefresh && !busy && childAtTop && dy > 0) {
                        child.setTranslationY(dy / 2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float moved = ev.getY() - downY;
                    child.setTranslationY(0);
                    if (!busy && enablePullToRefresh && childAtTop && moved > touchSlop * 4) {
                        busy = true;
                        for (EasyEvent e : new ArrayList<>(events)) {
                            e.onRefreshing();
                        }
                    } else if (!busy && enableLoadMore && moved < -touchSlop && !child.canScrollVertically(1)) {
                        busy = true;
                        for (EasyEvent e : new ArrayList<>(events)) {
                            e.onLoadMore();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    child.setTranslationY(0);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
