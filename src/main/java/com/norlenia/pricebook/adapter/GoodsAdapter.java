/*
 * Shows goods cards: an image loaded through GlideUtil, the name and the market price. Three tap
 * targets are wired to the listener set with setOnItemClickListener: the whole card, a cart icon
 * and a QR icon. The QR tap also reports where the icon sits in the window, so the caller can
 * place something relative to it. All three handlers read the same listener field, which is
 * replaced whenever a new one is set.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.base.AFinalRecyclerViewAdapter;
import com.norlenia.pricebook.base.BaseRecyclerViewHolder;
import com.norlenia.pricebook.bean.GoodsBean;
import com.norlenia.pricebook.utils.GlideUtil;

public class GoodsAdapter extends AFinalRecyclerViewAdapter<GoodsBean> {

    public GoodsAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType) {
        return new UserCategoryViewHolder(m_Inflater.inflate(R.layout.adapter_item_goods, parent, false));
    }

    @Override
    protected void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((UserCategoryViewHolder) holder).setContent(position, getItem(position));
    }
    private class UserCategoryViewHolder extends BaseRecyclerViewHolder {
        private ImageView ivBrandLogo, ivQrcode,ivGoodLogo,ivToCart;
        private TextView tvGoodName,tvGoodPrice;

        public UserCategoryViewHolder(View view) {
            super(view);
            ivBrandLogo = view.findViewById(R.id.iv_brand_logo);
            ivQrcode = view.findViewById(R.id.iv_show_qrcode);
            ivGoodLogo = view.findViewById(R.id.iv_good_logo);
            ivToCart =  view.findViewById(R.id.iv_to_cart);
            tvGoodName =  view.findViewById(R.id.tv_good_name);
            tvGoodPrice =  view.findViewById(R.id.tv_good_price);
        }


        public void setContent(final int position, final GoodsBean data) {
            //商品logo
            GlideUtil.LoadNoCenterImage(m_Context,data.getGoodsImg(),ivGoodLogo);
            //商品名称
            tvGoodName.setText(data.getGoodsName());
            //商品价格
            tvGoodPrice.setText(data.getMarketPrice());
            //查看二维码
            ivQrcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //拿到位置，传给监听器
                    int[] location1 = new int[2];
                    // getLocationInWindow fills the array with the icon's left x and top y in
                    // window coordinates. These reflect the list's current scroll position at the
                    // moment of the tap.
                    ivQrcode.getLocationInWindow(location1); //获取在当前窗口内的绝对坐标
                    Log.e("位置__window_：","x1="+location1[0]+"y1="+location1[1]+"gao"+ivQrcode.getBottom());

                    // centerY is the window top plus half the icon's height, where the height is
                    // getBottom() minus getTop(). The halving is integer division done before the
                    // value widens to float. For example, a top of 400 and a 49-pixel icon give
                    // 400 + 24 = 424.
                    listener.onQRCodeItemClick(ivQrcode,location1[0],location1[1],location1[1]+(ivQrcode.getBottom()-ivQrcode.getTop())/2,data.getQrId());

                }
            });
            // A tap anywhere on the card except the QR and cart icons reports the bound position
            // and bean. Those two icons consume their own taps through their own listeners.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, data);
                }
            });
            //点击购物车
            ivToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onToCartItemClick(position, data);
                }
            });


        }
    }

    /**
     * This single listener serves the card, cart and QR taps, so it must be set before the list is
     * shown.
     */
    private OnItemClickListener listener;
   public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, GoodsBean goodsBean);
        void onToCartItemClick(int position, GoodsBean goodsBean);
        void onQRCodeItemClick(View mcodeV,int x1,int y1,float centerY,String qrCodeId);
        void onChangeNum(int sneakerId ,int position,int num);
    }

}
