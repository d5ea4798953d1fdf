package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.os.Bundle;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_nodong.Fragment.RegistStudFragment;
import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * Login screen host; without a login there is no drawer, student bar or bottom bar.
 */
public class RegistStudActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisableDrawer();
        setStudentInfoBarVisibility(View.GONE);
        setBottomBarVisibility(View.GONE);
        getSupportActionBar().setTitle(getString(R.string.login_title));
        setContentFragment(new RegistStudFragment());
    }
}
