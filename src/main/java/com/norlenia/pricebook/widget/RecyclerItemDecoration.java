/*
 * Sets the spacing around each RecyclerView item. The mStyle chosen in the constructor decides
 * which sides get a margin and which are zeroed according to the item's position. The four margins
 * are stored in dp and converted to pixels with CrossoverTools.dip2px on every call.
 */
package com.norlenia.pricebook.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenia.pricebook.utils.CrossoverTools;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private int mStyle = 0;
    private Drawable mDivider;
    private int mDividerHeight = 1;
    private int mOrientation;

    private int itemNum;
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;
    private Paint mPaint;
    private int size;
    private int itemSpace;
    private Context mContext;

    public RecyclerItemDecoration() {

    }

    /**
     * itemNum is used as a modulus in styles 1 and 4, so it must be non-zero for them; the margin
     * values are in dp.
     */
    public RecyclerItemDecoration(Context mContext, int itemNum, int mLeft, int mTop, int mRight, int mBottom, int style) {
        this.itemNum = itemNum;
        this.mLeft = mLeft;
        this.mTop = mTop;
        this.mRight = mRight;
        this.mBottom = mBottom;
        this.mContext = mContext;
        this.mStyle = style;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base implementation zeroes outRect, so any side a style does not set stays 0, which
        // style 5 and unknown styles rely on.
        super.getItemOffsets(outRect, view, parent, state);
        switch (mStyle){
            // Styles 0 and 3 give every item all four margins.
            case 0:
                outRect.right=CrossoverTools.dip2px(mContext, mRight);
                outRect.left=CrossoverTools.dip2px(mContext, mLeft);
                outRect.top=CrossoverTools.dip2px(mContext, mTop);
                outRect.bottom=CrossoverTools.dip2px(mContext, mBottom);
                break;
            case 1://hang
                // With itemNum 3, positions 0, 3, 6 and so on get no right margin, and every other
                // item gets mRight.
                if (parent.getChildLayoutPosition(view) % itemNum == 0) {
                    outRect.right = 0;
                } else {
                    outRect.right=CrossoverTools.dip2px(mContext, mRight);
                }
                outRect.left=CrossoverTools.dip2px(mContext, mLeft);
                outRect.top=CrossoverTools.dip2px(mContext, mTop);
                outRect.bottom=CrossoverTools.dip2px(mContext, mBottom);
                break;
            case 2://lie
                // Only the item at position 0 loses its left margin.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = 0;
                } else {
                    outRect.left=CrossoverTools.dip2px(mContext, mLeft);
                }
                outRect.right=CrossoverTools.dip2px(mContext, mRight);
                outRect.top=CrossoverTools.dip2px(mContext, mTop);
                outRect.bottom=CrossoverTools.dip2px(mContext, mBottom);
                break;
            case 3:
                outRect.left=CrossoverTools.dip2px(mContext, mLeft);
                outRect.right=CrossoverTools.dip2px(mContext, mRight);
                outRect.top=CrossoverTools.dip2px(mContext, mTop);
                outRect.bottom=CrossoverTools.dip2px(mContext, mBottom);
                break;
            case 4://gezi
                // With itemNum 2, positions 0, 2, 4 and so on get no left margin, and the rest get
                // mLeft.
                if (parent.getChildLayoutPosition(view) % itemNum == 0) {
                    outRect.left = 0;
                } else {
                    outRect.left=CrossoverTools.dip2px(mContext, mLeft);
                }
                outRect.right=CrossoverTools.dip2px(mContext, mRight);
                outRect.top=CrossoverTools.dip2px(mContext, mTop);
                outRect.bottom=CrossoverTools.dip2px(mContext, mBottom);
                break;
            case 5:
                // The left margin goes only before the first item; with 5 items, position 0 gets
                // left, position 4 gets right, and positions 1 to 3 get only top and bottom.
                if (parent.getChildLayoutPosition(view) == 0){
                    outRect.left=CrossoverTools.dip2px(mContext, mLeft);
                }
                // right margin only after the last item
                if (parent.getChildLayoutPosition(view) == state.getItemCount() - 1) {
                    outRect.right=CrossoverTools.dip2px(mContext, mRight);
                }
                outRect.top=CrossoverTools.dip2px(mContext, mTop);
                outRect.bottom=CrossoverTools.dip2px(mContext, mBottom);
                break;
            case 6://gezi
                // The reverse of style 2: only position 0 gets mLeft, every later item gets 0, and
                // all items get mRight.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = CrossoverTools.dip2px(mContext, mLeft);
                } else {
                    outRect.left = 0;
                }
                outRect.right=CrossoverTools.dip2px(mContext, mRight);
                outRect.top=CrossoverTools.dip2px(mContext, mTop);
                outRect.bottom=CrossoverTools.dip2px(mContext, mBottom);
                break;
            // Any other style leaves every side at 0.
            default:
                break;
        }

    }
}
