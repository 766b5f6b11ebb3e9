/*
 * Shows one row per attribute, with the AttrTitleBean name as a label and its values laid out as
 * tags in a TagFlowLayout through ChildParamAdapter. Tapping a tag sends the row index, the tag
 * index and that value's id to the listener set through setOnItemClickListener. This happens only
 * when the value is not already selected. The adapter never changes selection flags itself, so the
 * listener must update the beans and refresh the list.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter;
import com.norlenia.pricebook.base.BaseRecyclerViewHolder;
import com.norlenia.pricebook.bean.AttrListBean;
import com.norlenia.pricebook.bean.AttrTitleBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * 常用参数的adapter
 */
public class CommonParamAdapter extends AFinalRecyclerViewAdapter<AttrTitleBean> {

    public CommonParamAdapter(Context ctx) {
        super(ctx);
    }
    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        return new UserCategoryViewHolder(m_Inflater.inflate(R.layout.adapter_item_common_param, parent, false));
    }

    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((UserCategoryViewHolder) holder).setContent(position, getItem(position));
    }
    private class UserCategoryViewHolder extends BaseRecyclerViewHolder {
        private TextView tvGoodSpec;
        private TagFlowLayout tflCommonParam;

        public UserCategoryViewHolder(View view) {
            super(view);
            tvGoodSpec = view.findViewById(R.id.tv_good_spec);
            tflCommonParam = view.findViewById(R.id.tfl_common_param);

        }


        /**
         * Each bind attaches a new ChildParamAdapter and a new tag click listener, so a recycled
         * holder never keeps the previous row's tags or callback.
         */
        public void setContent(int position, AttrTitleBean data) {
            //属性
            tvGoodSpec.setText(data.getName());
            //属性的子类型
            tflCommonParam.setAdapter(new ChildParamAdapter(m_Context,data.getValues()));
            tflCommonParam.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position1, FlowLayout parent) {
                    //如果该子类型不是选中的
                    AttrListBean current = getList().get(position).getValues().get(position1);
                    if (!current.getSelect()) {
                        listener.onItemClick(position, position1, data.getValues().get(position1).getId());
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Every tap on an unselected tag calls this listener, so setOnItemClickListener must be called
     * before the user can tap a tag.
     */
    private OnItemClickListener listener;
   public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * rowIndex is the attribute row index, tagIndex the tag index within that row, and paramId the
     * id of the tapped value.
     */
    public interface OnItemClickListener {
        void onItemClick(int rowIndex, int tagIndex, int paramId);
    }

}
