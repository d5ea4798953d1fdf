package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.os.Bundle;

import com.elvinex.attendance.ucheckplusstud_nodong.Fragment.UserSettingFragment;
import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * Voice guidance and push preferences (drawer item 5 and the bottom bar's settings button).
 */
public class UserSettingActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(new UserSettingFragment());
        getSupportActionBar().setTitle(getString(R.string.menu_setting));
        setBlueTitleBarText(getString(R.string.menu_setting));
    }
}
