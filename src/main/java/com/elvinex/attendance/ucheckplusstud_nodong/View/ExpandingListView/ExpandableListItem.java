package com.elvinex.attendance.ucheckplusstud_nodong.View.ExpandingListView;

// SKELETON: to be implemented
public class ExpandableListItem {
    private boolean mIsExpanded;
    public boolean isExpanded() { return mIsExpanded; }
    public void setExpanded(boolean isExpanded) { mIsExpanded = isExpanded; }
}
