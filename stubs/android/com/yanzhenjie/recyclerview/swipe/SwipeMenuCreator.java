// Stand-in for the swipe-menu RecyclerView (com.yanzhenjie.recyclerview.swipe), served only on the old
// support library: only the members this app calls, written from its call sites, on AndroidX.
package com.yanzhenjie.recyclerview.swipe;

/**
 * Fills the menus of the rows of one view type. Only the right menu is shown (revealed by a swipe
 * to the left); the app puts nothing in the left one.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
