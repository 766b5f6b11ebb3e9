// Stand-in for the swipe-menu RecyclerView (com.yanzhenjie.recyclerview.swipe), served only on the old
// support library: only the members this app calls, written from its call sites, on AndroidX.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose rows can be swiped left to reveal the menu items that the SwipeMenuCreator
 * made for the row's view type. The adapter given to setAdapter is wrapped so that each item view
 * sits in a SwipeMenuLayout row; a tap on a menu item goes to the SwipeMenuItemClickListener. At
 * most one row is open at a time.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    private SwipeMenuCreator mSwipeMenuCreator;
    private SwipeMenuItemClickListener mSwipeMenuItemClickListener;
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Used for rows created after this call, so set it before the adapter. */
    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        mSwipeMenuCreator = swipeMenuCreator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener swipeMenuItemClickListener) {
        mSwipeMenuItemClickListener = swipeMenuItemClickListener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onRowOpened(SwipeMenuLayout row) {
        if (mOpenRow != null && mOpenRow != row) mOpenRow.setOpen(false);
        mOpenRow = row;
    }

    void onMenuItemClick(SwipeMenuLayout row) {
        int adapterPosition = getChildAdapterPosition(row);
        if (mSwipeMenuItemClickListener != null && adapterPosition != NO_POSITION) {
            mSwipeMenuItemClickListener.onItemClick(new SwipeMenuBridge(row, adapterPosition));
        }
    }

    private static class RowHolder extends ViewHolder {
        final ViewHolder inner;

        RowHolder(SwipeMenuLayout row, ViewHolder inner) {
            super(row);
            this.inner = inner;
        }
    }

    /**
     * Hands the app's adapter through with its holders in rows, and the change notices the cart
     * fires: data set changed and item (range) changed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class MenuAdapter extends Adapter<ViewHolder> {
        private final Adapter mInner;

        MenuAdapter(Adapter inner) {
            mInner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder inner = mInner.createViewHolder(parent, viewType);
            SwipeMenu leftMenu = new SwipeMenu(), rightMenu = new SwipeMenu();
            if (mSwipeMenuCreator != null) mSwipeMenuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
            ViewGroup.LayoutParams lp = inner.itemView.getLayoutParams();
            SwipeMenuLayout row = new SwipeMenuLayout(parent.getContext(), inner.itemView, rightMenu.getMenuItems());
            row.setLayoutParams(new LayoutParams(lp == null ? LayoutParams.MATCH_PARENT : lp.width,
                    LayoutParams.WRAP_CONTENT));
            return new RowHolder(row, inner);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RowHolder rowHolder = (RowHolder) holder;
            ((SwipeMenuLayout) rowHolder.itemView).setOpen(false);
            mInner.bindViewHolder(rowHolder.inner, position);
        }
    }
}
