/*
 * Shows one page of a paged series grid. The full list is shared by every page's adapter, and this
 * adapter shows the slice starting at mIndex * mPargerSize, at most mPargerSize items long. Each
 * cell's height is the supplied height divided by mLines when mLines is 3, and the supplied width
 * divided by mLines otherwise. A tap on a cell's image reports that item's position in the full
 * list, not its position within the page.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.brand.SeriesListBean;
import com.norlenia.pricebook.utils.GlideUtil;

import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.ViewHolder> {
    private static final String TAG = "SeriesAdapter";
    private Context context;
    private List<SeriesListBean> list;
    private OnCategoryClickListener listener;
    private int mIndex;//第几页
    private int mPargerSize;
    private int mLines;
    private int height;
    private int width;


    /**
     * onCreateViewHolder divides by mLines, and only the two longer constructors set it; this one
     * leaves it at 0. Real cell heights need the seven-argument constructor, which also supplies
     * height and width.
     */
    public SeriesAdapter(List<SeriesListBean> list, Context context, int mIndex, int mPargerSize) {
        this.list = list;
        this.context = context;
        this.mIndex = mIndex;
        this.mPargerSize = mPargerSize;
    }
    public SeriesAdapter(List<SeriesListBean> list, Context context, int mIndex, int mLines,int mPargerSize) {
        this.list = list;
        this.context = context;
        this.mIndex = mIndex;
        this.mLines = mLines;
        this.mPargerSize = mPargerSize;
    }
    public SeriesAdapter(List<SeriesListBean> list, Context context, int mIndex, int mLines, int mPargerSize,int height,int width) {
        this.list = list;
        this.context = context;
        this.mIndex = mIndex;
        this.mLines = mLines;
        this.mPargerSize = mPargerSize;
        this.height=height;
        this.width=width;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_series, viewGroup, false);
        int h;
        // With 3 lines the cell height is based on height; with any other count it is based on
        // width. For example, a height of 600 with 3 lines gives 200-pixel rows.
        if (mLines==3){
            h=height;
        }else {
            h=width;
        }
        ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
        layoutParams.height=h / mLines;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // pos maps the page-local index into the full list. On page 2 with 8 items per page, local
        // index 3 becomes 2 * 8 + 3 = 19.
        final int pos = mIndex * mPargerSize + i;
        holder.tvCategoryName.setText(list.get(pos).getSeriesName());

        GlideUtil.LoadCornersImage(context, list.get(pos).getSeriesImg(), 10, holder.imgCategory);
        holder.imgCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChildClick(pos);
            }
        });

    }

    @Override
    public int getItemCount() {

        // A full page shows mPargerSize items and the last page shows whatever remains. With 19
        // items and 8 per page, pages 0 and 1 show 8 each and page 2 shows 19 - 16 = 3.
        return list.size() > (mIndex + 1) * mPargerSize ? mPargerSize : list.size() - (mIndex * mPargerSize);
    }

    @Override
    public long getItemId(int position) {
        return (mIndex * mPargerSize) + position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCategory;
        TextView  tvCategoryName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tv_category_name);
            imgCategory = itemView.findViewById(R.id.img_category);


        }
    }


    public interface OnCategoryClickListener {
        /**
         * 子项的点击回调
         *
         * @param position 当前位置
         */
        void onChildClick(int position);
    }
}
