/*
 * Shows parameter options as an image with a text label, using the layout's own width and loading
 * each image through GlideUtil. A tap on the image sends the image view, position and ParamBean to
 * the base adapter's mOnItemClickListener.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter;
import com.norlenia.pricebook.base.BaseRecyclerViewHolder;
import com.norlenia.pricebook.bean.ParamBean;
import com.norlenia.pricebook.utils.GlideUtil;

public class ParamListAdapter extends AFinalRecyclerViewAdapter<ParamBean> {


    public ParamListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        return new UserCategoryViewHolder(m_Inflater.inflate(R.layout.adapter_item_detail_param, parent, false));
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
        /**
         * Rebinding replaces the image, the label and the tap listener. A recycled holder
         * therefore reports the bean it currently shows, not the one it showed before.
         */
        public void setContent(final int position, final ParamBean data) {
            GlideUtil.LoadNoCenterImage(m_Context,data.getImg(),ivParam);
            tvParamName.setText(data.getValue());
            ivParam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ivParam is the same view that received the click, so the listener gets the
                    // tapped image view.
                    mOnItemClickListener.onItemClick(ivParam ,position,data);
                }
            });

        }
    }
}
