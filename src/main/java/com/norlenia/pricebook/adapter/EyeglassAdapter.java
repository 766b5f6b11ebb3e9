/*
 * Lists eyeglass attributes as rows, each with a name and separate right and left value cells. A
 * cell shows a prompt while its value string is empty. Tapping a cell tells the listener which row
 * and side were tapped. The row at position 2 goes to onItemAxialClick with only the side flag.
 * Every other row goes to onItemClick together with that side's list of choices, so the caller can
 * offer them. The adapter never writes a chosen value back; the caller updates the bean and
 * rebinds.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter;
import com.norlenia.pricebook.base.BaseRecyclerViewHolder;
import com.norlenia.pricebook.bean.AttrListBean;
import com.norlenia.pricebook.bean.EyeglassAttrBean;

import java.util.ArrayList;

public class EyeglassAdapter extends AFinalRecyclerViewAdapter<EyeglassAttrBean> {

    public EyeglassAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        return new UserCategoryViewHolder(m_Inflater.inflate(R.layout.adapter_item_eyeglass_attr, parent, false));
    }

    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, final int position) {
        ((UserCategoryViewHolder) holder).setContent(position, getItem(position));
    }
    private class UserCategoryViewHolder extends BaseRecyclerViewHolder {
        private TextView tvName;
        private LinearLayout llRight,llLeft;
        private TextView tvRightValue, tvLeftValue;

        public UserCategoryViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_real_price);
            llRight = view.findViewById(R.id.ll_right);
            llLeft = view.findViewById(R.id.ll_left);
            tvRightValue = view.findViewById(R.id.tv_right_value);
            tvLeftValue = view.findViewById(R.id.tv_left_value);
        }


        public void setContent(final int position, final EyeglassAttrBean data) {
            tvName.setText(data.getAttrName());
            // An empty value shows the 请选择 prompt instead of the value. The right and left sides
            // are checked independently, so one side can be filled while the other still prompts.
            tvRightValue.setText(data.getRightValue().equals("")?"请选择":data.getRightValue());
            tvLeftValue.setText(data.getLeftValue().equals("")?"请选择":data.getLeftValue());
            // The text color follows the same empty check as the text: #808080 for a prompting
            // cell and #4d4d4d for a filled one. This keeps each color tied to the text it sits on
            // after a rebind.
            tvLeftValue.setTextColor(data.getLeftValue().equals("")? Color.parseColor("#808080"):Color.parseColor("#4d4d4d"));
            tvRightValue.setTextColor(data.getRightValue().equals("")? Color.parseColor("#808080"):Color.parseColor("#4d4d4d"));
            llRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the row at index 2 takes the onItemAxialClick path, and it gets no
                    // value list. Adding or reordering rows changes which attribute takes this
                    // path.
                    if (position==2) {
                        listener.onItemAxialClick(position,true);
                    }else {
                        // isRight is true for the right cell and is passed with the right-hand
                        // value list. The left cell's listener below passes false with the
                        // left-hand list.
                        listener.onItemClick(position, data.getRightValues(),true);
                    }
                }
            });
            llLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position==2) {
                        listener.onItemAxialClick(position,false);
                    }else {
                        listener.onItemClick(position, data.getLeftValues(),false);
                    }
                }
            });
        }
    }

    private OnItemClickListener listener;
   public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ArrayList<AttrListBean> attrlist,boolean isRight);
        void onItemAxialClick(int position,boolean isRight);
    }

}
