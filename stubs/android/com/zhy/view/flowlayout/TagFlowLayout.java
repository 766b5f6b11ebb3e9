// Stand-in for the FlowLayout library (com.zhy.view.flowlayout), which no registry serves for AndroidX:
// only the members this app calls, written from its call sites.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FlowLayout whose tags come from a TagAdapter. Each tag view sits in a clickable frame; a tap
 * on the frame goes to the OnTagClickListener. The callers keep the selection in their data and
 * draw it in getView (a checked CheckBox), then call notifyDataChanged, so the layout itself
 * changes no checked state.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        if (mTagAdapter != null) mTagAdapter.setOnDataChanged(null);
        mTagAdapter = adapter;
        adapter.setOnDataChanged(this::changeAdapter);
        changeAdapter();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void changeAdapter() {
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            // The frame takes the tap, so a CheckBox tag never toggles itself.
            tagView.setClickable(false);
            tagView.setFocusable(false);
            FrameLayout frame = new FrameLayout(getContext());
            ViewGroup.LayoutParams tagLp = tagView.getLayoutParams();
            frame.setLayoutParams(tagLp instanceof MarginLayoutParams
                    ? new MarginLayoutParams((MarginLayoutParams) tagLp) : generateDefaultLayoutParams());
            frame.addView(tagView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            final int position = i;
            frame.setOnClickListener(v -> {
                if (mOnTagClickListener != null) mOnTagClickListener.onTagClick(v, position, this);
            });
            addView(frame);
        }
    }
}
