// Stand-in for the swipe-menu RecyclerView (com.yanzhenjie.recyclerview.swipe), served only on the old
// support library: only the members this app calls, written from its call sites, on AndroidX.
package com.yanzhenjie.recyclerview.swipe;

/**
 * Handed to the SwipeMenuItemClickListener: which row (adapter position) had a menu item tapped,
 * and a way to close that row's menu.
 */
public class SwipeMenuBridge {
    private final SwipeMenuLayout mRow;
    private final int mAdapterPosition;

    SwipeMenuBridge(SwipeMenuLayout row, int adapterPosition) {
        mRow = row;
        mAdapterPosition = adapterPosition;
    }

    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    public void closeMenu() {
        mRow.setOpen(false);
    }
}
