package com.elvinex.attendance.ucheckplusstud_nodong.View.AttendDialog;

import android.content.Context;

import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.AttendanceLectureItem;

// SKELETON: to be implemented
public class AuthCodeCheckingDialog extends BaseRequestableDialog {
    public interface OnAttendResultListener {
        void onAttendResult(int attendResult, String resultMsg);
        void onAttendProcFinish(int lectureNo, int attendRequestType, int attendResult, int classNo, int curWeek);
    }
    private OnAttendResultListener mListener;
    public AuthCodeCheckingDialog(Context context, String title, AttendanceLectureItem lectureItem, int attendRequestType) { super(context); }
    public void setOnAttendResultListener(OnAttendResultListener listener) { mListener = listener; }
}
