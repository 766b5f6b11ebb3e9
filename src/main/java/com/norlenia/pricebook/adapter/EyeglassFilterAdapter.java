/*
 * Lists series names from SeriesListBean items. A name is tinted with a highlight color when the
 * bean's choose flag is set and with a dark color otherwise. A tap on a row goes to the base
 * adapter's mOnItemClickListener with the row view, position and bean. Selection is not changed
 * here; the caller flips the choose flags and refreshes.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter;
import com.norlenia.pricebook.base.BaseRecyclerViewHolder;
import com.norlenia.pricebook.brand.SeriesListBean;

public class EyeglassFilterAdapter extends AFinalRecyclerViewAdapter<SeriesListBean> {

    public EyeglassFilterAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        return new UserCategoryViewHolder(m_Inflater.inflate(R.layout.eyeglass_filter_recycle_item, parent, false));
    }




    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((UserCategoryViewHolder) holder).setContent(position, getItem(position));
    }
    private class UserCategoryViewHolder extends BaseRecyclerViewHolder {
        private TextView tvName;

        public UserCategoryViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_real_price);
        }


        public void setContent(final int position, final SeriesListBean data) {
            tvName.setText(data.getSeriesName());
            // The color depends only on getChoose(), so every rebind repaints a recycled holder to
            // match its current bean.
            tvName.setTextColor(Color.parseColor(data.getChoose()?"#37d4a5":"#1a1a1a"));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(itemView, position, data);

                }
            });

        }
    }

}
