/*
 * Puts the timetable fragment into the shared frame and uses the same menu string for both the
 * action bar title and the blue title bar.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.os.Bundle;

import com.elvinex.attendance.ucheckplusstud_nodong.Fragment.TimeTableFragment;
import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * The student's lectures as a month calendar (drawer item 1).
 */
public class TimeTableActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(new TimeTableFragment());
        getSupportActionBar().setTitle(getString(R.string.menu_viewing_and_time_table));
        setBlueTitleBarText(getString(R.string.menu_viewing_and_time_table));
    }
}
