/*
 * ListView-style adapter over a list. getView obtains a ViewHolderForlist for the given row
 * through ViewHolderForlist.get, passes it and the element at that position to the subclass's
 * convert, and returns the holder's root view.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.List;

public abstract class BaseAdapterForlist<T> extends BaseAdapter
{
    protected final Context mContext;
    protected final int mItemLayoutId;
    protected final List<T> mDatas;
    private OnLongChildClickListner mOnLongChildClickListner;
    private OnChildClickListner mOnChildClickListner;

    public BaseAdapterForlist(Context context, List<T> datas, int itemLayoutId)
    {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    /**
     * Arrays.asList wraps the array without copying, so the list has a fixed size and later writes
     * to the array show through in getView.
     */
    public BaseAdapterForlist(int layoutId, T[] objects, Context context, int... childViewIds)
    {
        this(context,Arrays.asList(objects),layoutId);
    }



    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public T getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an element's id changes whenever elements before it
        // are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The holder has to be fetched before convert runs, because convert writes into that
        // holder's views and the returned view is the holder's own mConvertView.
        ViewHolderForlist viewHolder = getViewHolder(convertView, parent);
        convert(viewHolder, getItem(position));
        return viewHolder.mConvertView;
    }

    public abstract void convert(ViewHolderForlist holder, T t);

    private ViewHolderForlist getViewHolder(View convertView, ViewGroup parent)
    {
        return ViewHolderForlist.get(mContext, convertView, parent, mItemLayoutId);
    }

    private interface OnChildClickListner
    {
        void onChildItemClick(int position, BaseAdapterForlist adapter, View childView);
    }

    private interface OnLongChildClickListner
    {
        void onChildItemClick(int position, BaseAdapterForlist adapter, View childView);
    }

    /**
     * The listener is only stored here; each setter replaces any listener set before it.
     */
    public void setOnChildClickListner(OnChildClickListner listner)
    {
        mOnChildClickListner = listner;
    }

    public void setOnLongChildClickListner(OnLongChildClickListner listner)
    {
        mOnLongChildClickListner = listner;
    }


}
