package com.elvinex.attendance.ucheckplusstud_nodong.View.ExpandingListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// SKELETON: to be implemented
public class ExpandingListView extends ListView {
    public ExpandingListView(Context context, AttributeSet attrs) { super(context, attrs); }
}
