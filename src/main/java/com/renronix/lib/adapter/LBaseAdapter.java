/*
 * Adapts a private item list to RecyclerView rows that all inflate one layout. onCreateViewHolder
 * inflates the layout and wires a row click, onBindViewHolder hands each item to the subclass's
 * onBindItem, and addItems and deleteItem change the list and then redraw every row. The clicked
 * position is read from the holder at click time, not at creation, because holders are reused
 * across positions.
 */
package com.renronix.lib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的列表适配器：子类只需绑定每一行，点击行回调onItemClick
 */
public abstract class LBaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    private final int mLayoutId;
    private final List<T> mDatas = new ArrayList<>();

    public LBaseAdapter(int layoutId) {
        mLayoutId = layoutId;
    }

    public abstract void onBindItem(BaseHolder holder, int position, T item);

    /**
     * 行点击，默认不处理
     */
    protected void onItemClick(T item, int position) {
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        BaseHolder holder = new BaseHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // The click is dropped when the holder is detached (NO_POSITION) or the list has
            // shrunk since the row was laid out, so get never runs past the end.
            if (position != RecyclerView.NO_POSITION && position < mDatas.size()) {
                onItemClick(mDatas.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        onBindItem(holder, position, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void addItems(List<T> items) {
        addItems(items, false);
    }

    /**
     * 追加数据，replace为true时先清空；数据被复制，之后改动传入的列表不影响本适配器
     */
    public void addItems(List<T> items, boolean replace) {
        // Copying before clearing means passing this adapter's own getmDatas() list with replace
        // true keeps its contents instead of emptying it; a null list adds nothing.
        List<T> copy = items == null ? new ArrayList<>() : new ArrayList<>(items);
        if (replace) {
            mDatas.clear();
        }
        mDatas.addAll(copy);
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made through it show only after the caller
     * notifies the adapter.
     */
    public List<T> getmDatas() {
        return mDatas;
    }

    public int getDataSize() {
        return mDatas.size();
    }
}
