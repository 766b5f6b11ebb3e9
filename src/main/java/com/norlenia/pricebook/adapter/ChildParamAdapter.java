/*
 * Turns each attribute into a CheckBox tag for a FlowLayout, labelled with its value and checked
 * from its select flag.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.bean.AttrListBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class ChildParamAdapter extends TagAdapter<AttrListBean> {

    private Context context;

    public ChildParamAdapter(Context context, List<AttrListBean> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, AttrListBean tv) {
        // Inflated without a parent, so the root of item_tv must itself be a CheckBox or the cast
        // fails.
        CheckBox cbParam = (CheckBox) View.inflate(context, R.layout.item_tv, null);
        cbParam.setText(tv.getValue());
        cbParam.setChecked(tv.getSelect());
        return cbParam;

    }
}
