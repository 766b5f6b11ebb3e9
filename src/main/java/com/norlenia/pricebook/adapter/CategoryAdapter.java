/*
 * Binds CategoryBean items to category tiles in a RecyclerView. Each tile gets a shadow color, a
 * background color, a name and an image loaded with Glide. Taps report the position through an
 * optional listener set with setListener.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norlenia.pricebook.R;
import com.norlenia.pricebook.bean.CategoryBean;
import com.ruffian.library.widget.RRelativeLayout;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.HomeClassifyHolder> {

    private ArrayList<CategoryBean> mData;
    private Context mContext;
    private onItemClickListener listener;

    public CategoryAdapter(ArrayList<CategoryBean> data, Context context) {
        mData = data;
        mContext = context;
    }

    @NonNull
    @Override
    public CategoryAdapter.HomeClassifyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.class_item, parent, false);
        return new HomeClassifyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.HomeClassifyHolder holder, int position) {
        // Both color strings go through Color.parseColor, which accepts forms such as "#FF8800"
        // and throws IllegalArgumentException for text it cannot parse.
        holder.rlLogoBg.getHelper().setShadowColor(Color.parseColor(mData.get(position).getShadow()));
        holder.rlLogoBg.getHelper().setBackgroundColorNormal(Color.parseColor(mData.get(position).getBg_color()));
        holder.name.setText(mData.get(position).getName());
        Glide.with(mContext)
                .load(mData.get(position).getImg())
                .into(holder.img);
        // The click handler uses the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setListener is called are ignored.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class HomeClassifyHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView img;
        RRelativeLayout rlLogoBg;

        private HomeClassifyHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            img = itemView.findViewById(R.id.iv_logo);
            rlLogoBg = itemView.findViewById(R.id.rl_category_bg);
        }
    }

    public interface onItemClickListener {
        void onItemClick(int position);
    }
}
