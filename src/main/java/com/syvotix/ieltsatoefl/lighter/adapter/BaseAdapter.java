/*
 * Generic RecyclerView adapter that inflates one row layout for every position and hands each
 * row's holder and list element to the subclass's convert method. The list is kept by reference,
 * so its current size is the item count.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    LayoutInflater mLayoutInflater;
    Context mContext;
    int layoutid;
    public List<T> datas;

    public BaseAdapter(int layoutId, List<T> datas, Context context) {
        this.mContext = context;
        this.layoutid = layoutId;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the parent supply layout params while RecyclerView
        // adds the row itself.
        return new ViewHolder(mLayoutInflater.inflate(layoutid,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder,datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    protected abstract void convert(ViewHolder holder,T t);
}
