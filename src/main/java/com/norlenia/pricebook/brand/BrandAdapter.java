/*
 * Shows a list of series, each with its name and image, and highlights the chosen ones. A chosen
 * series hides its card and instead shows a second circular copy of the image, bordered in the
 * app's base color. Other rows show the card and hide that copy. Row taps go to an optional
 * listener along with the holder's current position.
 */
package com.norlenia.pricebook.brand;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norlenia.pricebook.CircleImageView;
import com.norlenia.pricebook.Constant;
import com.norlenia.pricebook.OnItemClickListener;
import com.norlenia.pricebook.R;

import java.util.ArrayList;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {

    private ArrayList<SeriesListBean> mData;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public BrandAdapter(ArrayList<SeriesListBean> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.brand_item, parent, false);
        return new BrandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BrandViewHolder holder, int position) {
        holder.name.setText(mData.get(position).getSeriesName());
        // Both image views load the same picture on every bind, so a row switching between chosen
        // and unchosen only toggles visibility.
        Glide.with(mContext).load(mData.get(position).getSeriesImg()).into(holder.img);
        Glide.with(mContext).load(mData.get(position).getSeriesImg()).into(holder.img_c);
        if(mData.get(position).getChoose()){
            holder.cardView.setVisibility(View.GONE);
            holder.img_c.setVisibility(View.VISIBLE);
            holder.img_c.setBorderColor(Color.parseColor(Constant.baseColor));
            holder.img_c.setBorderWidth(2);
        }else{
            holder.cardView.setVisibility(View.VISIBLE);
            holder.img_c.setVisibility(View.GONE);
        }
        // The tap handler is attached only if a listener was set before this row was bound. Rows
        // bound earlier have no handler until they are bound again.
        if (mOnItemClickListener != null) {
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time rather than the one passed to this bind, so
                    // it stays correct for rows that have moved since binding.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.linear, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class BrandViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CircleImageView img;
        LinearLayout linear;
        CardView cardView;
        CircleImageView img_c;
        private BrandViewHolder(View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.brand_tv);
            img=itemView.findViewById(R.id.brand_img);
            linear=itemView.findViewById(R.id.brand_item_linear);
            cardView=itemView.findViewById(R.id.card_brand);
            img_c=itemView.findViewById(R.id.brand_img_c);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener=onItemClickListener;
    }
}
