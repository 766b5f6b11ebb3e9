/*
 * Renders each CatListBean as a block with an optional title, a row of label TextViews built in
 * code, and a nested horizontal RecyclerView of the block's goods driven by a GoodsAdapter. Each
 * label's width scales with its ChileBean count, so one label spans as many goods columns as it
 * covers, including the gaps between them. Numbers reported by a nested GoodsAdapter flow up
 * unchanged through this adapter's own single-int listener. Every bind rebuilds the labels, the
 * layout manager and the nested adapter from the block's current data.
 */
package com.norlenia.pricebook.table2;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenia.pricebook.Constant;
import com.norlenia.pricebook.R;

import java.util.ArrayList;

public class Goods2Item1Adapter extends RecyclerView.Adapter<Goods2Item1Adapter.Goods2Item1Holder> {
    private Activity mContext;
    private ArrayList<CatListBean> mData;//商品左一级分
    private OnItemClickListener listener;

    public Goods2Item1Adapter(ArrayList<CatListBean> data, Activity context) {
        this.mData = data;
        this.mContext = context;
    }

    /**
     * The nested callbacks read this field when a click fires, so a listener set after binding
     * still receives events.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Reports a single number, unlike the shared OnItemClickListener, which also passes the view.
     */
    public interface OnItemClickListener{
        void onItemClick(int num);
    }

    @Override
    public Goods2Item1Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.goods2_item1, parent, false);
        return new Goods2Item1Holder(view);
    }

    @Override
    public void onBindViewHolder(Goods2Item1Holder holder, int position) {
        holder.title.setText(mData.get(position).getTitle());//标题

        // Null and empty titles are both hidden. GONE also removes the space the title would take,
        // so the label row moves up.
        if (mData.get(position).getTitle()==null || mData.get(position).getTitle().equals("")){
            holder.title.setVisibility(View.GONE);
        }else {
            holder.title.setVisibility(View.VISIBLE);
        }
        //标签
        if (mData.get(position).getCats().size()>0){
            // The container is only ever made visible here and is not hidden for an empty cats
            // list, so in that case its visibility comes from the layout or from an earlier bind.
            holder.parent.setVisibility(View.VISIBLE);
        }
        // A recycled holder still carries the labels of its previous block, so they are cleared
        // before rebuilding; without this, labels would pile up on every bind.
        holder.parent.removeAllViews();
        for (int i = 0; i <mData.get(position).getCats().size() ; i++) {
            TextView tv = new TextView(mContext);
            // The width is dp2px(150) times count plus dp2px(3) times (count - 1). For example,
            // count 2 gives two 150 units and one 3-unit gap, 303 before conversion, and count 1
            // gives exactly 150.
            LinearLayout.LayoutParams paramsT = new LinearLayout.LayoutParams(Constant.dp2px(mContext,150)*mData.get(position).getCats().get(i).getCount()+Constant.dp2px(mContext,3)*(mData.get(position).getCats().get(i).getCount()-1),LinearLayout.LayoutParams.MATCH_PARENT);
            tv.setTextColor(Color.parseColor("#338f92"));
            tv.setBackgroundColor(Color.parseColor("#f0f2f5"));
            tv.setText(mData.get(position).getCats().get(i).getCat());
            tv.setTextSize(12);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(paramsT);
            holder.parent.addView(tv);

            // Each branch appends a spacer 3 units wide after the label, so every label, including
            // the last, is followed by the same gap.
            if (i!=mData.get(position).getCats().size()){
                if (mData.get(position).getTitle()==null || mData.get(position).getTitle().equals("")){
                    View view = new View(mContext);
                    LinearLayout.LayoutParams paramsV = new LinearLayout.LayoutParams(Constant.dp2px(mContext,3),LinearLayout.LayoutParams.MATCH_PARENT);
                    view.setLayoutParams(paramsV);
                    holder.parent.addView(view);
                }else {
                    View view = new View(mContext);
                    LinearLayout.LayoutParams paramsV = new LinearLayout.LayoutParams(Constant.dp2px(mContext,3),LinearLayout.LayoutParams.MATCH_PARENT);
                    view.setLayoutParams(paramsV);
                    tv.setTextColor(Color.parseColor("#338f92"));
                    tv.setBackgroundColor(Color.parseColor("#f0f2f5"));
                    holder.parent.addView(view);
                }
            }else {
                View view = new View(mContext);
                LinearLayout.LayoutParams paramsV = new LinearLayout.LayoutParams(Constant.dp2px(mContext,3),LinearLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(paramsV);
                tv.setTextColor(Color.parseColor("#338f92"));
                tv.setBackgroundColor(Color.parseColor("#f0f2f5"));
                holder.parent.addView(view);
            }



        }

        // A new manager and adapter are created on each bind, so the nested list always shows the
        // goods of the block at this position, even in a recycled holder.
        LinearLayoutManager layoutManagerTop = new LinearLayoutManager(mContext);
        layoutManagerTop.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.goodsTop.setLayoutManager(layoutManagerTop);
        // GoodsAdapter receives this block's goods list itself and the hosting Activity.
        GoodsAdapter goodsAdapter = new GoodsAdapter(mData.get(position).getGoods(),mContext);
        goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int num) {
                // Passes on the number added to the cart that GoodsAdapter reports. The outer row
                // position is not passed along.
                if (listener!=null){
                    listener.onItemClick(num);
                }
            }
        });
        holder.goodsTop.setAdapter(goodsAdapter);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The holder is an inner, non-static class. It caches the title, the nested goods list and the
     * label container for one block.
     */
    public class Goods2Item1Holder extends RecyclerView.ViewHolder{
        private TextView title;
        private RecyclerView goodsTop;
        private LinearLayout parent;
        public Goods2Item1Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.cat_title);
            goodsTop = itemView.findViewById(R.id.goods2_goodsTop);
            parent = itemView.findViewById(R.id.cat_parent);
        }
    }
}
