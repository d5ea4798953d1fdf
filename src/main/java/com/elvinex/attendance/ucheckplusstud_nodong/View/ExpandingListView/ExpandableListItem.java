package com.elvinex.attendance.ucheckplusstud_nodong.View.ExpandingListView;

/**
 * A list item that is shown open (its attend buttons visible) or closed.
 */
public class ExpandableListItem {
    private boolean mIsExpanded;

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }
}
