/*
 * Shows a list of plain search strings, one TextView per row. A row tap is forwarded to the base
 * adapter's mOnItemClickListener with the view, position and string.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter;
import com.norlenia.pricebook.base.BaseRecyclerViewHolder;

public class HotSearchAdapter extends AFinalRecyclerViewAdapter<String> {
    public HotSearchAdapter(Context ctx) {
        super(ctx);
    }
    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        return new UserCategoryViewHolder(m_Inflater.inflate(R.layout.adapter_item_search, parent, false));
    }

    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((UserCategoryViewHolder) holder).setContent(position, getItem(position));
    }
    private class UserCategoryViewHolder extends BaseRecyclerViewHolder {
        private TextView tvSearchName ;

        public UserCategoryViewHolder(View view) {
            super(view);
            tvSearchName= view.findViewById(R.id.tv_search_name);
        }
        public void setContent(final int position, final String str) {
            tvSearchName.setText(str);
            // The click listener is replaced on each bind. The position and string it captures
            // therefore always belong to the item this holder last displayed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is ignored while no listener has been set, so the list can be shown
                    // before a listener is attached.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position, str);
                    }
                }
            });
        }
    }
}
