/*
 * Common holder type that adapters such as UserCategoryAdapter create and bind against.
 */
package com.norlenia.pricebook.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder{

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
