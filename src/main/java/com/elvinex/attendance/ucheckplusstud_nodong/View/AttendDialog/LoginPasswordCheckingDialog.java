package com.elvinex.attendance.ucheckplusstud_nodong.View.AttendDialog;

import android.content.Context;

// SKELETON: to be implemented
public class LoginPasswordCheckingDialog extends BaseRequestableDialog {
    public interface OnAuthCodeEventListener {
        void onReqCodeSuccess();
        void onAuthSuccess();
        void onFinishApp();
    }
    private OnAuthCodeEventListener mListener;
    public LoginPasswordCheckingDialog(Context context) { super(context); }
    public void setOnAuthCodeEventListener(OnAuthCodeEventListener listener) { mListener = listener; }
    public void showInputDialog() { }
}
