/*
 * Lets the student prove who they are by typing the lock password stored in UserInformation
 * instead of using a fingerprint. The confirm button compares the text as typed and, on a match,
 * calls onAuthSuccess while leaving the dialog open for the listener to close; a mismatch only
 * shows a message. The close button dismisses and calls onFinishApp.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.View.AttendDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * Asks for the login password in place of a fingerprint; a match with the stored lock password
 * lets the attendance go on, closing gives up.
 */
public class LoginPasswordCheckingDialog extends BaseRequestableDialog {

    public interface OnAuthCodeEventListener {
        void onReqCodeSuccess();

        void onAuthSuccess();

        void onFinishApp();
    }

    private OnAuthCodeEventListener mListener;
    private final EditText mPasswordEt;
    private final TextView mMessageTv;

    public LoginPasswordCheckingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.login_password_checking_dialog, null);
        mPasswordEt = (EditText) view.findViewById(R.id.login_password_dialog_input_et);
        mMessageTv = (TextView) view.findViewById(R.id.login_password_dialog_message_tv);
        view.findViewById(R.id.login_password_dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exact, case-sensitive comparison with no trimming, so a correct password with
                // a trailing space fails.
                if (mPasswordEt.getText().toString().equals(UserInformation.getInstance(getContext()).getLockPassword())) {
                    if (mListener != null) mListener.onAuthSuccess();
                } else {
                    mMessageTv.setText(R.string.login_password_not_match);
                }
            }
        });
        view.findViewById(R.id.login_password_dialog_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so whatever the listener does next happens
                // with the dialog already gone.
                dismiss();
                if (mListener != null) mListener.onFinishApp();
            }
        });
        setContentView(view);
    }

    public void setOnAuthCodeEventListener(OnAuthCodeEventListener listener) {
        mListener = listener;
    }

    /** Shows the dialog with an empty password field. */
    public void showInputDialog() {
        // Clearing both the field and the message means a reopened dialog shows neither the last
        // attempt nor its mismatch text.
        mPasswordEt.setText("");
        mMessageTv.setText(R.string.fingerprint_input_authcode_ment);
        show();
    }
}
