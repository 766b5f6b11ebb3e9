/*
 * Binds a list of ClassifyBean items to a RecyclerView, with one TextView row inflated from
 * classify_item for each item. The constructor keeps the caller's list itself, so a change to an
 * item's name or choose flag shows only after the caller triggers a rebind. Each bind sets the
 * name, attaches a click handler if a listener is registered, and picks highlighted or plain
 * colours from the item's choose flag.
 */
package com.norlenia.pricebook.classify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenia.pricebook.Constant;
import com.norlenia.pricebook.OnItemClickListener;
import com.norlenia.pricebook.R;

import java.util.ArrayList;

public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ClassifyHolder>{
    private ArrayList<ClassifyBean> mData;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public ClassifyAdapter(ArrayList<ClassifyBean> data, Context mContext) {
        this.mData = data;
        this.mContext = mContext;
    }

    @Override
    public ClassifyAdapter.ClassifyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.classify_item, parent, false);
        return new ClassifyHolder(view);
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }



    /**
     * Holds only the name TextView, which shows the text, takes the selection colours and receives
     * the clicks.
     */
    static class ClassifyHolder extends RecyclerView.ViewHolder{

        TextView name;

        private ClassifyHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.classify_name);
        }
    }

    /**
     * Only rows bound after this call get a click handler, so set the listener before the list is
     * first shown.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ClassifyAdapter.ClassifyHolder holder, int position) {
        holder.name.setText(mData.get(position).getClassifyName());
        // With no listener, the row gets no handler and clicks on it do nothing.
        if (mOnItemClickListener!=null){
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays correct if rows have moved since then.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.name,position);
                }
            });
        }
        // Both branches set the text and background colours, so a recycled holder never keeps the
        // previous item's highlight.
        if (mData.get(position).isChoose()){
            holder.name.setTextColor(Color.parseColor(Constant.baseColor));
            holder.name.setBackgroundColor(Color.parseColor("#eef1f9"));
        } else {
            holder.name.setTextColor(Color.parseColor("#8A000000"));
            holder.name.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

}
