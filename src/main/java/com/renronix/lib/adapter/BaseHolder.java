/*
 * Hands out a RecyclerView row's child views by id, searching the row's view tree only on the
 * first request and serving later requests from a per-holder cache; setText and setVisible both go
 * through that cache.
 */
package com.renronix.lib.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 通用ViewHolder：按id缓存子View
 */
public class BaseHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // A cached null, such as for an id absent from the row, falls through to findViewById
        // again on the next call.
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }

    public void setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
    }

    /**
     * false时为GONE
     */
    public void setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
