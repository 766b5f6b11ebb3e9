/*
 * Feeds an ExpandableListView from two lists held by reference, not copied. Each group row shows a
 * GroupFilterBean's attribute name, and each child row shows a ChildFilterBean's value, coloured
 * by whether it is selected. The counts and rows read the lists at each call, so they reflect the
 * lists' current contents.
 */
package com.norlenia.pricebook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.bean.ChildFilterBean;
import com.norlenia.pricebook.bean.GroupFilterBean;

import java.util.ArrayList;

/**
 * Filter drawer list: one group per filter attribute, one child per value. The lists are the
 * callers' own; they refill them and call notifyDataSetChanged. childList is index-aligned with
 * groupList.
 */
public class FilterExpandableListAdapter extends BaseExpandableListAdapter {

    private ArrayList<GroupFilterBean> groupList;
    private ArrayList<ArrayList<ChildFilterBean>> childList;
    private LayoutInflater inflater;

    public FilterExpandableListAdapter(ArrayList<GroupFilterBean> groupList, ArrayList<ArrayList<ChildFilterBean>> childList, Context context) {
        this.groupList = groupList;
        this.childList = childList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group position indexes childList, so childList must have at least as many entries as
        // groupList or this throws IndexOutOfBoundsException; a group whose inner list is empty
        // expands to no rows.
        return childList.get(groupPosition).size();
    }

    @Override
    public GroupFilterBean getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public ChildFilterBean getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since the second child of every group has id 1.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Positions are not stable ids, because a refill can put different beans at the same
        // index.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled one is handed in. Otherwise convertView is
            // reused, so everything shown must be set again below.
            convertView = inflater.inflate(R.layout.item_filter_group, parent, false);
        }
        TextView tvGroupName = convertView.findViewById(R.id.tv_group_name);
        tvGroupName.setText(getGroup(groupPosition).getAttr_name());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_filter_child, parent, false);
        }
        ChildFilterBean child = getChild(groupPosition, childPosition);
        TextView tvChildName = convertView.findViewById(R.id.tv_child_name);
        // Text and colour are both set on every bind, so a recycled row never keeps the colour of
        // the value it showed before. The accent string below equals Constant.baseColor but is
        // written out, so changing one does not change the other.
        tvChildName.setText(child.getValue());
        // The chosen value is drawn in the accent colour.
        tvChildName.setTextColor(Color.parseColor(child.getSelected() ? "#37d4c5" : "#1a1a1a"));
        return convertView;
    }

    /**
     * Must be true, otherwise the list never reports child clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
