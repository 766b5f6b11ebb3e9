/*
 * Shows DiamondBean options as a RecyclerView of TextViews inflated from diamond_item, following
 * the same pattern as the classify list. The constructor keeps the caller's list itself, so a
 * change to an item's name or choose flag shows only after the caller asks for a rebind. A chosen
 * item gets the border_diamond_c drawable with white text. Any other item gets border_diamond with
 * text in Constant.baseColor. Clicks report the clicked view and the position it has at click
 * time.
 */
package com.norlenia.pricebook.diamond;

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

public class DiamondAdapter extends RecyclerView.Adapter<DiamondAdapter.DiamondHolder>{
    private ArrayList<DiamondBean> mData;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public DiamondAdapter(ArrayList<DiamondBean> data, Context mContext) {
        this.mData = data;
        this.mContext = mContext;
    }

    @Override
    public DiamondAdapter.DiamondHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.diamond_item, parent, false);
        return new DiamondHolder(view);
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }



    /**
     * The holder keeps only the label view, which carries the name, the selection style and the
     * click handler.
     */
    static class DiamondHolder extends RecyclerView.ViewHolder{
        TextView name;

        private DiamondHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.diamond_tv);

        }
    }

    /**
     * A listener set after rows are bound only reaches those rows once they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(DiamondAdapter.DiamondHolder holder, int position) {
            holder.name.setText(mData.get(position).getDiamondName());
            // With no listener, no handler is attached, so the label ignores taps.
            if (mOnItemClickListener!=null){
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This reads the holder's current layout position instead of the bind-time
                        // position, which can be stale once items are inserted or removed.
                        int position = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.name,position);
                    }
                });
            }
            // Both the drawable and the text colour are set in each branch, so a recycled holder
            // never shows the previous item's selection state.
            if (mData.get(position).isChoose()){
                holder.name.setBackgroundResource(R.drawable.border_diamond_c);
                holder.name.setTextColor(Color.WHITE);
            }else {
                holder.name.setBackgroundResource(R.drawable.border_diamond);
                holder.name.setTextColor(Color.parseColor(Constant.baseColor));
            }
    }
}
