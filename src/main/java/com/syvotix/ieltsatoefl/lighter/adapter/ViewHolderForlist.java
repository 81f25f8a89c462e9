/*
 * Row holder for list adapters. get inflates a new row when convertView is null, and otherwise
 * recovers the holder stored as the recycled row's tag. setText finds child views through a
 * per-row cache keyed by id, so findViewById runs once per id for a found view.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder for BaseAdapterForlist: inflates a row once, keeps itself as the row's tag and caches
 * the row's child views by id.
 */
public class ViewHolderForlist {
    private final SparseArray<View> mViews;
    public View mConvertView;

    private ViewHolderForlist(Context context, ViewGroup parent, int layoutId) {
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the row is reused.
        mConvertView.setTag(this);
    }

    public static ViewHolderForlist get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolderForlist(context, parent, layoutId);
        }
        // Assumes convertView was created here; a row whose tag is not a ViewHolderForlist fails
        // this cast.
        return (ViewHolderForlist) convertView.getTag();
    }

    private <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's expected type must match the real view, or the assignment
        // throws ClassCastException.
        return (T) view;
    }

    public ViewHolderForlist setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
}
