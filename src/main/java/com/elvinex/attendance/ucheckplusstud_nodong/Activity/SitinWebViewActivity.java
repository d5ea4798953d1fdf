/*
 * Puts the homepage web view fragment into the shared frame and uses the homepage menu string for
 * the action bar title and the blue title bar.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.os.Bundle;

import com.elvinex.attendance.ucheckplusstud_nodong.Fragment.SitinWebViewFragment;
import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * The institution's homepage (drawer item 2).
 */
public class SitinWebViewActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(new SitinWebViewFragment());
        getSupportActionBar().setTitle(getString(R.string.menu_homepage));
        setBlueTitleBarText(getString(R.string.menu_homepage));
    }
}
