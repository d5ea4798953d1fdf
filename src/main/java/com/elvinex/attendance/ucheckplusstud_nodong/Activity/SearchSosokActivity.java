package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

// SKELETON: to be implemented
public class SearchSosokActivity extends BaseFragmentActivity {
}
