/*
 * Shows shopping-cart rows, each bound from a CartBean. The base adapter supplies the inflater,
 * context and getItem used here. Each row shows a checkbox checked when select is 1, the name,
 * image, price prefixed with ¥, the attributes and the quantity in an AddSubView. Quantity
 * changes, attribute taps, image taps and checkbox clicks all go to a single OnItemClickListener
 * with the row position and the record or goods id. The listener is called without a null check,
 * so it must be set before rows can be used.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter;
import com.norlenia.pricebook.base.BaseRecyclerViewHolder;
import com.norlenia.pricebook.bean.CartBean;
import com.norlenia.pricebook.utils.GlideUtil;
import com.norlenia.pricebook.utils.LogUtil;
import com.norlenia.pricebook.widget.AddSubView;

public class CartAdapter extends AFinalRecyclerViewAdapter<CartBean> {

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public CartAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder
            (ViewGroup parent, int viewType) {
        // Every row uses the same cart item layout, whatever the view type.
        return new UserCategoryViewHolder(m_Inflater.inflate(R.layout.adapter_item_cart_good, parent, false));
    }

    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder
                                                    viewholder, int position) {
        ((UserCategoryViewHolder) viewholder).setContent(position, getItem(position));
    }

    /**
     * Caches the row's views so setContent can rebind them and reattach handlers for each
     * position.
     */
    private class UserCategoryViewHolder extends BaseRecyclerViewHolder {
        private CheckBox cbGood;
        private AddSubView asvGood;
        private TextView tvGoodName;
        private TextView tvGoodPrice;
        private ImageView ivGoodLogo;
        private TextView tvGoodAttr;
        private LinearLayout llAttr;

        public UserCategoryViewHolder(View view) {
            super(view);
            asvGood = view.findViewById(R.id.asv_good);
            ivGoodLogo = view.findViewById(R.id.iv_good_logo);
            tvGoodName = view.findViewById(R.id.tv_good_name);
            tvGoodPrice = view.findViewById(R.id.tv_good_price);
            cbGood = view.findViewById(R.id.cb_good);
            tvGoodAttr = view.findViewById(R.id.tv_good_attr);
            llAttr = view.findViewById(R.id.ll_attr);
        }

        public void setContent(int position, CartBean data) {
            // Only a select value of exactly 1 shows as checked; any other value is unchecked.
            cbGood.setChecked(data.getSelect() == 1);

            tvGoodName.setText(data.getGoodsName());
            GlideUtil.LoadNoCenterImage(m_Context, data.getGoodsImg(), ivGoodLogo);
            tvGoodPrice.setText("¥" + data.getGoodsPrice());
            String attr = "";
            // Joins attributes with two spaces and none after the last: ["Red", "XL"] gives "Red
            // XL", and an empty list gives "".
            for (int i = 0; i < data.getAttrList().size(); i++) {
                if (i == data.getAttrList().size() - 1 || 1 == data.getAttrList().size()) {
                    attr += data.getAttrList().get(i);
                } else {
                    attr += data.getAttrList().get(i) + "  ";
                }
            }
            tvGoodAttr.setText(attr);
            // The displayed quantity is reset from the bean on each bind, before handlers are
            // attached.
            asvGood.setNum(data.getGoodsNum());
            asvGood.setOnAddSubClickListener(new AddSubView.OnAddSubClickListener() {
                @Override
                public void add(int num) {
                    LogUtil.e("数量+", "=" + num);
                    // Add and subtract both pass on the new quantity from AddSubView; the listener
                    // decides what to do with it.
                    listener.onChangeNum(position, data.getRecId(), num);
                }

                @Override
                public void subtract(int num) {
                    LogUtil.e("数量-", "=" + num);
                    listener.onChangeNum(position, data.getRecId(), num);
                }

                @Override
                public void etChange(int num) {
                    // Typed values equal to the stored count are ignored, so only real changes
                    // reach onChangeNum.
                    if (num != data.getGoodsNum()) {
                        LogUtil.e("数量变化", "=" + num);
                        listener.onChangeNum(position, data.getRecId(), num);
                    }
                }
            });
            llAttr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAttrItemClick(position, data.getGoodsId());
                }
            });
            ivGoodLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position, data);
                }
            });
            cbGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.e("选中监听=","--"+data.getRecId());
                    // A CheckBox toggles before its click listener runs, so isChecked() is the new
                    // state being requested.
                    listener.onCbItemClick(position,data.getRecId(),cbGood.isChecked());
                }
            });
        }
    }

    /**
     * reid receives getRecId() and goodid receives getGoodsId(); position is the adapter position
     * captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, CartBean data);
        void onAttrItemClick(int position, int goodid);
        void onChangeNum(int position, int reid, int num);
        void onCbItemClick(int position, int reid, boolean checked);
    }

}
