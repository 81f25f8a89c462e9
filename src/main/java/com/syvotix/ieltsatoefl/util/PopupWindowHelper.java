/*
 * Wraps one lazily created, focusable PopupWindow around a fixed content view and shows it over
 * the window of the content's Activity at a given gravity and offset. The window is built on the
 * first show and reused afterwards. dismiss acts only while it is showing.
 */
package com.syvotix.ieltsatoefl.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹窗。调用处把弹窗自己的内容View当parent传进来，所以窗口token取自内容所在的Activity
 */
public class PopupWindowHelper {
    private View popupView;
    public PopupWindow mPopupWindow;

    public PopupWindowHelper(View view) {
        popupView = view;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        initPopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAtLocation(anchorOf(parent), gravity, x, y);
    }

    /**
     * 宽度铺满的弹窗（底部菜单）
     */
    public void showAtLocationMatchwidR(View parent, int gravity, int x, int y) {
        initPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.showAtLocation(anchorOf(parent), gravity, x, y);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Width is fixed by whichever show method runs first; a later call with the other width reuses
     * the existing window unchanged.
     */
    private void initPopupWindow(int width) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * parent往往就是还没挂到窗口上的popupView本身，用它所在Activity的DecorView
     */
    private View anchorOf(View parent) {
        // The parent argument is not used; the content view's context must be an Activity, or the
        // cast fails.
        return ((Activity) popupView.getContext()).getWindow().getDecorView();
    }
}
