/*
 * Shows the department search fragment in a bare frame: the drawer, student bar and bottom bar are
 * all switched off before the fragment is attached.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.os.Bundle;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_nodong.Fragment.SearchSosokFragment;
import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * Department picker host; the fragment returns the pick as SOSOK_DATA.
 */
public class SearchSosokActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisableDrawer();
        setStudentInfoBarVisibility(View.GONE);
        setBottomBarVisibility(View.GONE);
        getSupportActionBar().setTitle(getString(R.string.search_sosok_title));
        setContentFragment(new SearchSosokFragment());
    }
}
