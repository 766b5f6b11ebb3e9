package com.norlenia.pricebook.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Common parent of the list adapters. Subclasses only create and bind their own holders; the item
 * list, the inflater and the item click listener live here.
 */
public abstract class AFinalRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected Context m_Context;

    protected LayoutInflater m_Inflater;

    protected OnItemClickListener<T> mOnItemClickListener;

    /**
     * The adapter's own copy. Callers clear and refill their list and hand it in again, so it is
     * never aliased.
     */
    private final List<T> m_List = new ArrayList<>();

    public AFinalRecyclerViewAdapter(Context ctx) {
        m_Context = ctx;
        m_Inflater = LayoutInflater.from(ctx);
    }

    protected abstract BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position);

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCustomerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        onBindCustomerViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return m_List.size();
    }

    public T getItem(int position) {
        return m_List.get(position);
    }

    /**
     * The live list shown by the adapter; changes made to it show after a notify call.
     */
    public List<T> getList() {
        return m_List;
    }

    /**
     * Replaces the shown items with a copy of list and redraws.
     */
    public void refreshList(List<T> list) {
        m_List.clear();
        if (list != null) {
            m_List.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T model);

        void onItemLongClick(View view, int position, T model);
    }
}
