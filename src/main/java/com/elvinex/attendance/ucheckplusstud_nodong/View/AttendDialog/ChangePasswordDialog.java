/*
 * Shows a two-field dialog for choosing a new password, checks the input locally, and posts the
 * change to the university server. Pressing the request button runs sendChangePassword, which
 * checks emptiness, the pattern, the confirmation field and equality in that order and stops at
 * the first failure with an alert. Only when every check passes does a confirm alert appear, and
 * its OK runs requestChangeInfo. The reply then notifies the registered listener and closes the
 * dialog, sends the user back to registration, or shows an error message.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.View.AttendDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordDialog extends BaseRequestableDialog {
    private EditText mNewPwEt, mCheckNewPw;
    private Button mChangePasswordRequestBtn, mChangePasswordCancelBtn;
    /**
     * The constructor's context, kept for string lookups and for showAlertDialog, which may finish
     * it if it is an Activity.
     */
    private Context mContext;
    private OnChangePasswordEventListener mListener;

    /**
     * Called only after the server reports result 1, just before the dialog dismisses itself.
     */
    public interface OnChangePasswordEventListener {
        void onChangeSuccess();
    }

    public ChangePasswordDialog(Context context) {
        super(context);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of init, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the dialog. Only the cancel button or a
        // successful change does.
        setCancelable(false);
        mContext = context;
        init();
    }

    public void setOnChangePasswordEventListener(OnChangePasswordEventListener listener) {
        mListener = listener;
    }

    private void init() {
        // Inflated without a parent because setContentView below attaches the view to the dialog
        // window.
        View changePasswordView = LayoutInflater.from(getContext()).inflate(R.layout.change_password_dialog, null);
        mNewPwEt = (EditText)changePasswordView.findViewById(R.id.password_checking_input_et);
        mCheckNewPw = (EditText)changePasswordView.findViewById(R.id.password_checking_confirm_input_et);
        mChangePasswordRequestBtn = (Button)changePasswordView.findViewById(R.id.change_password_request_btn);
        mChangePasswordCancelBtn = (Button)changePasswordView.findViewById(R.id.change_password_cancel_btn);
        setContentView(changePasswordView);
        bindEvent();
    }

    private void bindEvent() {
        mChangePasswordRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChangePassword();
            }
        });

        mChangePasswordCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void sendChangePassword() {
        if (TextUtils.isEmpty(mNewPwEt.getText().toString())) {
            mNewPwEt.requestFocus();
            showAlertDialog(mContext, mContext.getString(R.string.dialog_tag), mContext.getString(R.string.change_new_pw_is_empty_alert), false);
        } else if(!CommonUtil.checkRegEx(mNewPwEt.getText().toString(), "^(?=.*[A-Za-z])(?=.*\\d)(?=.*[`~!@#\\$%\\^\\&\\*\\(\\)\\?\\-\\=\\\\\\|\\+\\_\\;\\:\\,\\.\\<\\>\\/\\?\\[\\]\\{\\}\\']).{9,18}$")) {
            // Both fields are cleared, so the user re-enters the password and its confirmation
            // from scratch after a pattern failure.
            mCheckNewPw.setText("");
            mNewPwEt.setText("");
            mNewPwEt.requestFocus();
            showAlertDialog(mContext, mContext.getString(R.string.dialog_tag), mContext.getString(R.string.join_member_warn_pw_reg_ex_unable), false);
        } else if (TextUtils.isEmpty(mCheckNewPw.getText().toString())) {
            mCheckNewPw.requestFocus();
            showAlertDialog(mContext, mContext.getString(R.string.dialog_tag), mContext.getString(R.string.change_check_new_pw_is_empty_alert), false);
        } else if (!mNewPwEt.getText().toString().equals(mCheckNewPw.getText().toString())) {
            showAlertDialog(mContext, mContext.getString(R.string.dialog_tag), mContext.getString(R.string.change_not_same_pw_alert), false);
        } else {
            // An extra confirmation step: the network request is sent only from this alert's OK
            // button, and cancel simply closes the alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(mContext.getString(R.string.dialog_tag));
            builder.setMessage(mContext.getString(R.string.change_info_confirm_msg));
            builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestChangeInfo();
                }
            });
            builder.setNegativeButton(mContext.getString(R.string.cancel_btn), null);
            builder.show();
        }
    }

    private void requestChangeInfo() {
        // The endpoint is built from the stored university base URL, so it follows whichever
        // university is currently saved.
        String url = UniversityInformation.getInstance(getContext()).getUniversityUrl() + "/sacApp2/accountUpdate.do";

        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // optInt returns 0 when "result" is missing, so a reply without it
                            // takes the error branch. Any value other than 0 or 1 does nothing at
                            // all.
                            switch (jsonObject.optInt("result")) {
                                case 1:
                                    if (mListener != null) {
                                        mListener.onChangeSuccess();
                                    }
                                    dismiss();
                                    break;
                                case 0:
                                    String resultMsgCd = jsonObject.optString("result_msg_cd");
                                    // Both codes are treated as a lost session and lead to
                                    // clearing stored data and restarting at registration.
                                    if ("error.api.tokeninvalid".equalsIgnoreCase(resultMsgCd) || "error.api.incorrect_phone".equalsIgnoreCase(resultMsgCd)) {
                                        tokenInvalidProc(getOwnerActivity());
                                    } else {
                                        // Other codes are mapped to a readable message and shown
                                        // in an alert, leaving the dialog open for another try.
                                        String errorString = CommonUtil.getResultMsgResFromResultString(resultMsgCd, getContext());
                                        showAlertDialog(mContext, mContext.getString(R.string.dialog_tag), errorString, false);
                                    }
                                    break;
                            }
                        }catch (Exception e) {
                            // A reply that is not valid JSON is reported with the same
                            // network-error toast as a transport failure.
                            ULog.e("failed to change user password : " + e.getMessage());
                            Toast.makeText(getContext(), mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors leave the dialog open and the typed passwords in place,
                        // so the user can simply press the button again.
                        Toast.makeText(getContext(), mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", UserInformation.getInstance(getContext()).getToken());
                params.put("change_password", mNewPwEt.getText().toString());
                return params;
            }
        };
        // Uses the base class policy of a 10-second first timeout and one retry. The request is
        // queued on the queue shared by every dialog.
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }
}
