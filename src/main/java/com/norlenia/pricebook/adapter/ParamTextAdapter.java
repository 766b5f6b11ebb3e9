/*
 * Lays out parameter options as equal-width image-and-label cells and loads each image through
 * GlideUtil. When each holder is created, the parent's width is divided by itemsPerRow and the
 * result is logged. Image taps go to the base adapter's mOnItemClickListener with the view,
 * position and ParamBean.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter;
import com.norlenia.pricebook.base.BaseRecyclerViewHolder;
import com.norlenia.pricebook.bean.ParamBean;
import com.norlenia.pricebook.utils.GlideUtil;

public class ParamTextAdapter extends AFinalRecyclerViewAdapter<ParamBean> {

    /**
     * Call setItemsPerRow with a positive count before the RecyclerView creates holders. The value
     * divides the parent width, so leaving it at 0 throws.
     */
    private int itemsPerRow;
    public void setItemsPerRow(int itemsPerRow) {
        this.itemsPerRow = itemsPerRow;
    }

    public ParamTextAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_detail_param, parent, false);
        ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
        // The cell width is the parent width divided by itemsPerRow, rounded down; a 720-pixel
        // parent with 3 per row gives 240-pixel cells. The width is fixed when the holder is
        // created, so a later change to itemsPerRow affects only holders created after it.
        layoutParams.width=parent.getWidth()/itemsPerRow;
        view.setLayoutParams(layoutParams);
        Log.e("viewkuangd", "多少"+parent.getWidth()/itemsPerRow);
        return new UserCategoryViewHolder(view);
    }






    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((UserCategoryViewHolder) holder).setContent(position, getItem(position));
    }
    private class UserCategoryViewHolder extends BaseRecyclerViewHolder {
        private ImageView ivParam ;
        private TextView  tvParamName;
        public UserCategoryViewHolder(View view) {
            super(view);
            ivParam= view.findViewById(R.id.iv_param);
            tvParamName= view.findViewById(R.id.tv_param_name);
        }
        public void setContent(final int position, final ParamBean data) {
            GlideUtil.LoadNoCenterImage(m_Context,data.getImg(),ivParam);
            tvParamName.setText(data.getValue());
            ivParam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v,position,data);
                }
            });

        }
    }
}
