// Stand-in for the swipe-menu RecyclerView (com.yanzhenjie.recyclerview.swipe), served only on the old
// support library: only the members this app calls, written from its call sites, on AndroidX.
package com.yanzhenjie.recyclerview.swipe;

/**
 * Handed to the SwipeMenuItemClickListener: which row (adapter position) and which menu item
 * (position in the menu) was tapped, and a way to close that row's menu.
 */
public class SwipeMenuBridge {
    private final SwipeMenuLayout mRow;
    private final int mAdapterPosition;
    private final int mPosition;

    SwipeMenuBridge(SwipeMenuLayout row, int adapterPosition, int position) {
        mRow = row;
        mAdapterPosition = adapterPosition;
        mPosition = position;
    }

    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    public int getPosition() {
        return mPosition;
    }

    public void closeMenu() {
        mRow.setOpen(false);
    }
}
