/*
 * Shows one page of brands from a shared list, for layouts that split the list into pages. Page
 * mIndex with mPargerSize items maps each local position to an absolute index. That index drives
 * binding, the item id and the click callback. Row height can be set from a given height or width
 * divided by the line count.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.bean.BrandsBean;
import com.norlenia.pricebook.utils.GlideUtil;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.ViewHolder> {
    private static final String TAG = "BrandAdapter";
    private List<BrandsBean> list;
    private Context context;
    private int mIndex;
    private int mPargerSize;
    private OnItemClickListener listener;
    private int height;
    private int width;
    //每一页展示的行数
    private int mLines;

    /**
     * Leaves mLines at 0, so onCreateViewHolder keeps the row height from the layout.
     */
    public BrandAdapter(List<BrandsBean> brandsBeans, Context context, int mIndex, int mPargerSize) {
        this.list = brandsBeans;
        this.context = context;
        this.mIndex = mIndex;
        this.mPargerSize = mPargerSize;
    }

    public BrandAdapter(List<BrandsBean> brandsBeans, Context context, int mIndex, int mLines, int mPargerSize) {
        this.list = brandsBeans;
        this.context = context;
        this.mIndex = mIndex;
        this.mLines = mLines;
        this.mPargerSize = mPargerSize;
    }

    public BrandAdapter(List<BrandsBean> brandsBeans, Context context, int mIndex, int mLines, int mPargerSize, int height, int width) {
        this.list = brandsBeans;
        this.context = context;
        this.mIndex = mIndex;
        this.mLines = mLines;
        this.mPargerSize = mPargerSize;
        this.height = height;
        this.width = width;
    }

    /**
     * The listener is called without a null check, so it must be set before any item can be
     * clicked.
     */
    public void setOnCategoryClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public BrandAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_brand, parent, false);
        // Row height is height / mLines for 4 lines, otherwise width / mLines. Without a line count
        // (4-argument constructor) or a size (5-argument one) the layout's own row height stays.
        int h=0;
        if (mLines==4){
            h = height;
        }else {
            h=width;
        }
        ViewGroup.LayoutParams params1 = view.getLayoutParams();
        // Example: height 800 with mLines 4 gives rows of 200; width 600 with mLines 3 gives 200.
        if (mLines > 0 && h > 0) params1.height = h/mLines; //设置当前控件布局的高度
        Log.d(TAG, "onCreateViewHolder:"+parent.getHeight());
        view.setLayoutParams(params1);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BrandAdapter.ViewHolder holder, int position) {
        // Absolute index into the shared list: page 2 of size 8, position 3 gives 19.
        final int pos = mIndex * mPargerSize + position;
        holder.tvBrandName.setText(list.get(pos).getBrandName());
        GlideUtil.LoadNoCenterImage(context, list.get(pos).getBrandLogo(), holder.ivBrandLogo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChildClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Full pages hold mPargerSize items and the last page holds the rest. With 10 brands and
        // pages of 8, page 0 shows 8 and page 1 shows 10 - 8 = 2.
        return list.size() > (mIndex + 1) * mPargerSize ? mPargerSize : list.size() - (mIndex * mPargerSize);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivBrandLogo;
        TextView tvBrandName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivBrandLogo = itemView.findViewById(R.id.iv_brand_logo);
            tvBrandName = itemView.findViewById(R.id.tv_brand_name);
        }
    }

    /**
     * Receives the absolute list index, not the position within the page.
     */
    public interface OnItemClickListener {
        void onChildClick(int position);
    }

    @Override
    public long getItemId(int position) {
        // Gives each item its absolute list index as its id, the same value onBindViewHolder
        // computes.
        return position + mIndex * mPargerSize;
    }

}
