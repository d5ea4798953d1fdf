/*
 * Builds a frame for the sign-up form with the drawer and both bars turned off, and keeps a single
 * reference to the form fragment. The fragment is looked up before a new one is created, so the
 * menu handler calls the instance that is actually on screen.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_nodong.Fragment.JoinStudFragment;
import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * Sign-up screen host; the toolbar's submit and cancel items go to the fragment.
 */
public class JoinStudActivity extends BaseFragmentActivity {
    /**
     * Set in onCreate, either to the fragment the manager restored or to a new one, so it is never
     * null by the time the menu can be tapped.
     */
    private JoinStudFragment mJoinStudFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisableDrawer();
        setStudentInfoBarVisibility(View.GONE);
        setBottomBarVisibility(View.GONE);
        getSupportActionBar().setTitle(getString(R.string.join_title));
        // A recreated screen keeps the form that the fragment manager restored.
        mJoinStudFragment = (JoinStudFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (mJoinStudFragment == null) {
            mJoinStudFragment = new JoinStudFragment();
            setContentFragment(mJoinStudFragment);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.join_menu_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.join_submit_menu_item) {
            mJoinStudFragment.sendJoinRequest();
        } else if (item.getItemId() == R.id.join_cancel_menu_item) {
            mJoinStudFragment.cancelJoinRequest();
        }
        // Both items still reach the base class after the fragment call, and its return value is
        // what the menu system receives.
        return super.onOptionsItemSelected(item);
    }
}
