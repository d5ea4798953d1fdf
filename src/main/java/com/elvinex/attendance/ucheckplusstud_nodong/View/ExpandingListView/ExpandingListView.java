package com.elvinex.attendance.ucheckplusstud_nodong.View.ExpandingListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of today's lectures; its adapter opens and closes the rows.
 */
public class ExpandingListView extends ListView {
    public ExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
