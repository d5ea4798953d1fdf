/*
 * Puts the beacon scan fragment into the shared fragment frame and uses the same menu string for
 * both the action bar title and the blue title bar.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.os.Bundle;

import com.elvinex.attendance.ucheckplusstud_nodong.Fragment.BeaconScanFragment;
import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * The beacon signal check (drawer item 7).
 */
public class BeaconScanActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(new BeaconScanFragment());
        getSupportActionBar().setTitle(getString(R.string.menu_checkrssi));
        setBlueTitleBarText(getString(R.string.menu_checkrssi));
    }
}
