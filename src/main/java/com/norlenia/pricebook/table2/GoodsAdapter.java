/*
 * Shows a list of goods as RecyclerView cards, each with name, Abbe value, transmittance,
 * refractive index, an image and a column of price cells built in code at bind time. Each row's
 * price cell height comes from the usable screen height, with the navigation bar removed, divided
 * among that row's prices. Tapping the image opens a 300x300 dp dialog showing it. Tapping a price
 * that has a QR code opens a dialog showing that code. That dialog can also show a button that
 * opens a shared AttrDialog spec picker, whose add-to-cart count is passed on to the
 * OnItemClickListener. The dialog builders, the current alert, attrDialog and goods_id are fields
 * shared by every row, so each click works with whatever the fields last held.
 */
package com.norlenia.pricebook.table2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norlenia.pricebook.Constant;
import com.norlenia.pricebook.R;
import com.norlenia.pricebook.ShareHelper;
import com.norlenia.pricebook.bean.GoodsBean;
import com.norlenia.pricebook.bean.GoodsListBean;
import com.norlenia.pricebook.utils.AttrDialog;

import java.util.ArrayList;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsHolder>{

    /**
     * Held by reference and indexed by adapter position in every bind and click handler, so
     * changes to the list must be reported to the adapter before the positions can be trusted.
     */
    private ArrayList<EyeGoodsBean> mData;
    private Context mContext;
    private Activity mActivity;
    private Toast toast;
    /**
     * Reassigned on every image or price click, so it always points at the most recently created
     * dialog; the close button dismisses through this field.
     */
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    private AlertDialog alert1 = null;
    private AlertDialog.Builder builder1 = null;
    /**
     * Created on the first add-to-cart button click and then reused for every later row, so its
     * add-cart listener is registered only once.
     */
    private AttrDialog attrDialog;
    private AlertDialog specDialog;
    /**
     * Relation id of the price cell whose button was tapped last.
     */
    private int goods_id;
    private ShareHelper sh;
    private OnItemClickListener listener;

    /**
     * The Activity is stored both as Context and as Activity; onBindViewHolder casts mContext back
     * to Activity, so passing an Activity is required.
     */
    public GoodsAdapter(ArrayList<EyeGoodsBean> goodsBeans, Activity context) {
        this.mData = goodsBeans;
        this.mContext = context;
        this.mActivity = context;
        sh = new ShareHelper(context);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GoodsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        return new GoodsHolder(LayoutInflater.from(mContext).inflate(R.layout.goods2_item1_1,parent,false));
    }

    @Override
    public void onBindViewHolder(final @NonNull GoodsHolder holder, final int position) {
        holder.goodsName.setText(mData.get(position).getGoodsName());
        holder.abbe.setText(mData.get(position).getAbbe());
        holder.transmittance.setText(mData.get(position).getTransmittance());
        holder.refractive.setText(mData.get(position).getRefractive());
        Glide.with(mContext).load(mData.get(position).getImg()).into(holder.img);
        // Both builders are fields recreated on every bind, so a click handler uses whichever
        // builder the last bind made; all are built on mContext, so the dialogs behave the same.
        builder = new AlertDialog.Builder(mContext);
        builder1 = new AlertDialog.Builder(mContext);
        if (toast == null){
            toast = Toast.makeText(mContext,"此商品暂未设置价格",Toast.LENGTH_SHORT);
        }
        //清空展开容器
        holder.price.removeAllViews();
        // Usable height in px starts from the default display size; the navigation bar height is
        // removed when one is present, then Constant.px2dp converts the result to dp.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int h = point.y;
        int heightDp = 0;
        int priceHeight = 0;
        if (Constant.checkDeviceHasNavigationBar((Activity) mContext)){
            h = h - Constant.getNavigationBarHeight((Activity) mContext);
            heightDp = Constant.px2dp(mContext,h);
        }else {
            heightDp = Constant.px2dp(mContext,h);
        }
        // Integer maths with Math.max(1, ...) so an empty price list divides by 1 instead of 0;
        // e.g. heightDp 737 with 3 prices gives (737*84/100 - 257)/3 = (619 - 257)/3 = 120 dp when
        // getDz is false, or (737 - 260)/3 = 159 dp when it is true.
        if (!mData.get(position).getDz()){
            priceHeight = (heightDp*84/100 - 257)/Math.max(1, mData.get(position).getPriceList().size());
        }else {
            priceHeight = (heightDp - 260)/Math.max(1, mData.get(position).getPriceList().size());

        }
        // Handlers capture the bind-time position, so they read mData at that index when clicked.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty image URL makes the tap do nothing.
                if (mData.get(position).getImg() != null && !mData.get(position).getImg().equals("")){
                    View view_custom = LayoutInflater.from(mContext).inflate(R.layout.alert, null, false);
                    builder.setView(view_custom);
                    builder.setCancelable(true);
                    alert = builder.create();
                    view_custom.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });
                    ImageView img = view_custom.findViewById(R.id.erweima);
                    Glide.with(mContext).load(mData.get(position).getImg()).into(img);
                    // Width and height are written to the window after show(), fixing the dialog
                    // at 300x300 dp.
                    alert.show();
                    WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                    params.width = Constant.dp2px(mContext,300);
                    params.height = Constant.dp2px(mContext,300);
                    alert.getWindow().setAttributes(params);
                }
            }
        });
        // Each price adds a cell then a 3 px white divider; the cell is dp2px(priceHeight) minus 3
        // px, so cell plus divider fill exactly priceHeight dp, e.g. 120 dp at density 3 gives a
        // 357 px cell and a 3 px divider.
        for (int i = 0;i < mData.get(position).getPriceList().size(); i ++){
            //价格之间的白色分隔线
            View v = new View(mContext);
            LinearLayout.LayoutParams params2= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3);
            v.setLayoutParams(params2);
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));
            TextView tv = new TextView(mContext);
            // Effectively final copy of the loop index so the click listener below can capture it.
            final int finalI1 = i;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Constant.dp2px(mContext,priceHeight)-3);
            tv.getPaint().setFakeBoldText(true);
            // The yuan sign is only added to a non-empty price; a null or empty price is set
            // unchanged, giving an empty cell.
            if (mData.get(position).getPriceList().get(i).getPrice() != null && !mData.get(position).getPriceList().get(i).getPrice().equals("")) {
                tv.setText("￥"+mData.get(position).getPriceList().get(i).getPrice());
            }else {
                tv.setText(mData.get(position).getPriceList().get(i).getPrice());
            }
            tv.setLayoutParams(params);
            tv.setTextSize(12);
            tv.setBackgroundColor(Color.parseColor("#f0f2f5"));
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(3,3,3,3);
            holder.price.addView(tv);
            holder.price.addView(v);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The literal string "null" is treated like a missing QR code, as are null and
                    // empty, and then the tap shows nothing.
                    if (mData.get(position).getPriceList().get(finalI1).getQrcode() != null &&  !mData.get(position).getPriceList().get(finalI1).getQrcode().equals("null") && !mData.get(position).getPriceList().get(finalI1).getQrcode().equals("")){
                        View view_custom1 = LayoutInflater.from(mContext).inflate(R.layout.alert1, null, false);
                        builder.setView(view_custom1);
                        builder.setCancelable(true);
                        alert = builder.create();
                        ImageView img = view_custom1.findViewById(R.id.erweima);
                        Button btn = view_custom1.findViewById(R.id.add_car_pian);
                        // Relation -1 or 0 hides the button, so goods_id is only set from
                        // relations other than those two values.
                        if (mData.get(position).getPriceList().get(finalI1).getRelation() == -1 || mData.get(position).getPriceList().get(finalI1).getRelation() == 0){
                            btn.setVisibility(View.GONE);
                        }
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goods_id = mData.get(position).getPriceList().get(finalI1).getRelation();
                                // First use builds the dialog with the stored token and wires the
                                // add-cart callback; later taps only switch the goods id and show
                                // the spec window again.
                                if (attrDialog == null) {
                                    attrDialog = new AttrDialog(mActivity,sh.getStringParam("token"),sh);
                                    attrDialog.setGoodsId(goods_id);
                                    GoodsListBean goodsListBean = new GoodsListBean(0,goods_id,"","","","",false);
                                    // The GoodsBean passed to the spec window carries only the
                                    // relation id, with zero or empty values in every other
                                    // argument.
                                    GoodsBean goodsBean = new GoodsBean(0,0,goods_id,0,"","","","");
                                    specDialog = attrDialog.showParamPopupWindow(goodsBean);
                                    attrDialog.setOnClickListener(new AttrDialog.OnClickListener() {
                                        @Override
                                        public void onAddCartClick(int num) {
                                            // The chosen quantity is dropped when no listener is
                                            // set.
                                            if (listener != null){
                                                listener.onItemClick(num);
                                            }
                                        }
                                    });
                                } else {
                                    attrDialog.setGoodsId(goods_id);
                                    GoodsListBean goodsListBean = new GoodsListBean(0,goods_id,"","","","",false);
                                    GoodsBean goodsBean = new GoodsBean(0,0,goods_id,0,"","","","");
                                    specDialog = attrDialog.showParamPopupWindow(goodsBean);
                                }
                            }
                        });
                        Glide.with(mContext).load(mData.get(position).getPriceList().get(finalI1).getQrcode()).into(img);
                        // The QR dialog is fixed at 310x340 dp after it is shown.
                        alert.show();
                        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                        params.width = Constant.dp2px(mContext,310);
                        params.height = Constant.dp2px(mContext,340);
                        alert.getWindow().setAttributes(params);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches the row's child views once at creation; price_linear is the container that
     * onBindViewHolder refills.
     */
    public class GoodsHolder extends RecyclerView.ViewHolder{
        private TextView goodsName;
        private TextView abbe;
        private TextView transmittance;
        private TextView refractive;
        private LinearLayout price;
        private ImageView img;

        public GoodsHolder(View itemView) {
            super(itemView);
            goodsName = itemView.findViewById(R.id.goods2_goodsName);
            abbe = itemView.findViewById(R.id.abbe);
            transmittance = itemView.findViewById(R.id.transmittance);
            refractive = itemView.findViewById(R.id.refractive);
            price = itemView.findViewById(R.id.price_linear);
            img = itemView.findViewById(R.id.guangdu_img);
        }
    }

    /**
     * Receives the quantity chosen in the AttrDialog add-to-cart action.
     */
    public interface OnItemClickListener {
        void onItemClick(int num);
    }
}
