/*
 * Puts the notice list fragment into the shared frame and uses the notice menu string for both the
 * action bar title and the blue title bar.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.os.Bundle;

import com.elvinex.attendance.ucheckplusstud_nodong.Fragment.NoticeManageFragment;
import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * The institution's notices (drawer item 3).
 */
public class NoticeManageActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(new NoticeManageFragment());
        getSupportActionBar().setTitle(getString(R.string.menu_notice));
        setBlueTitleBarText(getString(R.string.menu_notice));
    }
}
