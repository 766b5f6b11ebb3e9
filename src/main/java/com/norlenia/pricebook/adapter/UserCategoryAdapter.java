/*
 * Lists categories by name as a single-choice list on top of the shared base adapter, which
 * supplies the list, the inflater and the item-click listener. Tapping a row marks it as the only
 * selected category and redraws every row. It then reports the row position and its bean.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter;
import com.norlenia.pricebook.base.BaseRecyclerViewHolder;
import com.norlenia.pricebook.bean.CategoryBean;
import com.norlenia.pricebook.utils.LogUtil;

public class UserCategoryAdapter extends AFinalRecyclerViewAdapter<CategoryBean> {

    public UserCategoryAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        return new UserCategoryViewHolder(m_Inflater.inflate(R.layout.adapter_item_user_category, parent, false));
    }

    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((UserCategoryViewHolder) holder).setContent(position, getItem(position));
    }

    /**
     * Sets select to true on the item at position and false on all others, and a position outside
     * the list clears every item. The whole list is refreshed because the previously selected row
     * changes too.
     */
    public void singleSelect(int position) {
        for (int i = 0; i < getList().size(); i++) {
            getList().get(i).setSelect(i == position);
        }
        notifyDataSetChanged();
    }

    private class UserCategoryViewHolder extends BaseRecyclerViewHolder {

        private TextView tvCategoryName;

        public UserCategoryViewHolder(View view) {
            super(view);
            tvCategoryName = view.findViewById(R.id.tv_category_name);
        }

        public void setContent(final int position, final CategoryBean data) {
            tvCategoryName.setText(data.getName());
            // The view's selected state mirrors the bean's select flag, which singleSelect
            // maintains.
            tvCategoryName.setSelected(data.isSelect());
            LogUtil.e("brandName==",tvCategoryName.getText().toString());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    singleSelect(position);
                    mOnItemClickListener.onItemClick(v, position, data);
                }
            });
        }
    }
}
