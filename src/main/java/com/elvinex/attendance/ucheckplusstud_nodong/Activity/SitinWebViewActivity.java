package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

// SKELETON: to be implemented
public class SitinWebViewActivity extends BaseFragmentActivity {
}
