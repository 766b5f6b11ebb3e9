/*
 * Shows one page of a shared brand list as a grid of cells. Each cell has a logo, a name, a
 * checkbox that appears only in edit mode, an on/off switch driven by the putaway flag, and a
 * download icon. RecyclerView positions are offset by page index times page size, and that
 * absolute index is what the listener receives. Checkbox clicks write the selection into the bean
 * before reporting, while the switch and the icon only report.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.bean.BrandsBean;
import com.norlenia.pricebook.utils.GlideUtil;

import java.util.List;

public class UserBrandAdapter extends RecyclerView.Adapter<UserBrandAdapter.ViewHolder> {

    private List<BrandsBean> list;
    private Context context;
    private OnCategoryClickListener listener;
    private int mIndex;//页码
    private int mPargerSize;//每页多少个数据
    private boolean isEdit;


    /**
     * The value is only stored. Visible rows show the new checkbox visibility once they are next
     * bound, so callers refresh the adapter after changing it.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public UserBrandAdapter(List<BrandsBean> mList, Context context, int mIndex, int mPargerSize) {
        this.list = mList;
        this.context = context;
        this.mIndex = mIndex;
        this.mPargerSize = mPargerSize;
    }


    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = null;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_putaway_brand, viewGroup, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Sizes each cell to a quarter of the parent's width and a third of its height, so cells
        // fill the parent four across and three down.
        params.width = viewGroup.getWidth() / 4;
        params.height = viewGroup.getHeight() / 3;
        v.setLayoutParams(params);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Absolute index into the shared list: on page 2 with 12 per page, position 3 maps to item
        // 27. The click handlers below capture this value.
        final int pos = mIndex * mPargerSize + position;

        holder.tvBrandName.setText(list.get(pos).getBrandName());
        holder.cbBrand.setChecked(list.get(pos).getSelect());
        // The old row's listener goes first, so rebinding the switch reports no toggle.
        holder.swBrand.setOnCheckedChangeListener(null);
        holder.swBrand.setChecked(list.get(pos).getPutaway() == 1);
        holder.ivxz.setImageResource(list.get(pos).isSave() ? R.mipmap.icon_wenjianxiazai : R.mipmap.icon_weixiazai);
        // The download icon appears only for items whose putaway flag is 1, and its image shows
        // whether the item is already saved.
        holder.ivxz.setVisibility(list.get(pos).getPutaway() == 1 ? View.VISIBLE : View.GONE);
        GlideUtil.LoadNoCenterImage(context, list.get(pos).getBrandLogo(), holder.ivBrandLogo);
        // Requires setOnCategoryClickListener to have been called before the user clicks. The
        // bean's select flag is updated from the checkbox first, so the listener sees the new
        // state.
        holder.cbBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.get(pos).setSelect(holder.cbBrand.isChecked());
                listener.onCbBrandClick(pos, list.get(pos));
            }
        });

        holder.ivxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownload(pos, list.get(pos));
            }
        });
        holder.swBrand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onSwitchBrandClick(pos, list.get(pos), isChecked);
            }
        });

        holder.cbBrand.setVisibility(isEdit? View.VISIBLE: View.GONE);
    }

    @Override
    public int getItemCount() {
        // A full page while more items lie beyond it, otherwise the remainder. With 30 items, 12
        // per page and page 2, the check 30 > 36 fails, giving 30 - 24 = 6.
        return list.size() > (mIndex + 1) * mPargerSize ? mPargerSize : list.size() - mIndex * mPargerSize;
    }

    @Override
    public long getItemId(int position) {
        return mIndex * mPargerSize + position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivBrandLogo;
        private TextView tvBrandName;
        private ImageView ivxz;

        CheckBox cbBrand;
        Switch swBrand;

        public ViewHolder(View itemView) {
            super(itemView);
            ivBrandLogo = itemView.findViewById(R.id.iv_brand_logo);
            ivxz = itemView.findViewById(R.id.iv_xiazai);
            tvBrandName = itemView.findViewById(R.id.tv_brand_name);
            cbBrand = itemView.findViewById(R.id.cb_good);
            swBrand = itemView.findViewById(R.id.sw_brand);
        }
    }

    public interface OnCategoryClickListener {

        void onCbBrandClick(int position, BrandsBean categoryBean);

        void onDownload(int position, BrandsBean categoryBean);

        void onSwitchBrandClick(int position, BrandsBean categoryBean, boolean isChecked);

    }
}
