/*
 * Shows a dialog where the student types the lecturer's attendance code and posts it, with the
 * lecture's details, to the university server. The request button trims the input and, when it is
 * not empty, calls requestAttending, which queues a Volley POST whose form comes from getParams at
 * send time. The reply is handled on the main thread: success hides the input and reports to the
 * listener, a token or phone error hands over to tokenInvalidProc, and the other outcomes go
 * through showFailure. A listener set after the reply has arrived misses it, and the result is
 * then only shown in the dialog.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.View.AttendDialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.RootUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.AttendanceLectureItem;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Attendance by the code the lecturer gives out: the typed code goes to attendCheck.do in place of
 * the beacon and memo, for the request type (1 attend, 2 half, 3 end) chosen before.
 */
public class AuthCodeCheckingDialog extends BaseRequestableDialog {

    /**
     * Callbacks to the screen that opened the dialog: onAttendResult carries a code and a message
     * for success and for failures shown by showFailure, while onAttendProcFinish follows only a
     * successful attendance, with what is needed to update the lecture's row.
     */
    public interface OnAttendResultListener {
        void onAttendResult(int attendResult, String resultMsg);

        void onAttendProcFinish(int lectureNo, int attendRequestType, int attendResult, int classNo, int curWeek);
    }

    /**
     * Kept as passed in because the token error path casts it to Activity, so the dialog has to be
     * created with an Activity.
     */
    private final Context mContext;
    private final AttendanceLectureItem mLectureItem;
    /**
     * The type chosen before the dialog opened; it is sent as attend_request_type and handed back
     * unchanged in onAttendProcFinish.
     */
    private final int mAttendRequestType;
    private OnAttendResultListener mListener;

    private EditText mCodeEt;
    private TextView mResultTv;
    private View mRequestBtn;

    public AuthCodeCheckingDialog(Context context, String title, AttendanceLectureItem lectureItem, int attendRequestType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        mLectureItem = lectureItem;
        mAttendRequestType = attendRequestType;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.auth_code_checking_dialog, null);
        ((TextView) view.findViewById(R.id.auth_code_dialog_title_tv)).setText(title);
        ((TextView) view.findViewById(R.id.auth_code_dialog_lecture_nm_tv)).setText(lectureItem.curriculum_nm);
        mCodeEt = (EditText) view.findViewById(R.id.auth_code_dialog_input_et);
        mResultTv = (TextView) view.findViewById(R.id.auth_code_dialog_result_tv);
        mRequestBtn = view.findViewById(R.id.auth_code_dialog_request_btn);
        mRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, so an input of only spaces counts as empty and
                // sends nothing.
                String code = mCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    mResultTv.setText(R.string.auth_code_empty);
                } else {
                    requestAttending(code);
                }
            }
        });
        view.findViewById(R.id.auth_code_dialog_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setContentView(view);
    }

    public void setOnAttendResultListener(OnAttendResultListener listener) {
        mListener = listener;
    }

    private void requestAttending(final String authCode) {
        String url = UniversityInformation.getInstance(getContext()).getUniversityUrl() + UrlDefine.REQ_ATTENDING_TYPE_COMMON;

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ULog.i("responseAuthCodeAttending : " + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String value = jsonObj.optString("value");

                    // Only result 1 counts as attendance; the attend_type the server returns, not
                    // the requested type, decides the text shown and the code passed on.
                    if (jsonObj.optInt("result") == 1) {
                        int attendType = jsonObj.optInt("attend_type");
                        String attendTypeStr = CommonUtil.getStringFromAttendCode(getContext(), attendType);
                        String resultMsg = CommonUtil.getResultMsgResFromResultString(value, getContext());

                        mResultTv.setText(attendTypeStr + "\n" + resultMsg);
                        // Hiding the input and the request button ends the dialog's use, so the
                        // same code cannot be sent a second time; only the result text is left to
                        // read.
                        mCodeEt.setVisibility(View.GONE);
                        mRequestBtn.setVisibility(View.GONE);
                        if (mListener != null) {
                            mListener.onAttendResult(attendType, mLectureItem.curriculum_nm + attendTypeStr + resultMsg);
                            mListener.onAttendProcFinish(mLectureItem.lecture_no, mAttendRequestType, attendType, mLectureItem.class_no, mLectureItem.cur_week);
                        }
                    } else if ("error.api.tokeninvalid".equalsIgnoreCase(value) || "error.api.incorrect_phone".equalsIgnoreCase(value)) {
                        Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(value, getContext()), Toast.LENGTH_SHORT).show();
                        tokenInvalidProc((Activity) mContext);
                    } else {
                        showFailure(CommonUtil.getResultMsgResFromResultString(value, getContext()));
                    }
                } catch (Exception e) {
                    // A reply that is not JSON, or is missing what the success path reads, lands
                    // here and is shown as a network error, the same as a failed request.
                    showFailure(getContext().getString(R.string.network_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ULog.e("인증번호 출석 네트워크 에러 : " + error.getMessage());
                // Volley calls this on connection failures and error statuses; the input stays
                // visible, so the code can be sent again.
                showFailure(getContext().getString(R.string.network_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the token and the root check
                // are read at send time, not when the request object is made.
                Map<String, String> params = new HashMap<>();
                params.put("lno", String.valueOf(mLectureItem.lecture_no));
                params.put("token", UserInformation.getInstance(getContext()).getToken());
                params.put("cno", String.valueOf(mLectureItem.class_no));
                params.put("student_no", String.valueOf(mLectureItem.student_no));
                // The code takes the place of the beacon data: memo and err_date go empty, as this
                // is a live attendance and not a resent one.
                params.put("memo", "");
                params.put("room_cd", mLectureItem.room_cd);
                params.put("lecture_week", String.valueOf(mLectureItem.cur_week));
                params.put("attend_request_type", String.valueOf(mAttendRequestType));
                params.put("lecture_type", String.valueOf(mLectureItem.lecture_type));
                params.put("is_rooted", RootUtil.isDeviceRooted() ? "Y" : "N");
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));
                params.put("err_date", "");
                params.put("auth_code", authCode);
                params.put("network_info", CommonUtil.getNetworkInfo(getContext()));
                return params;
            }
        };

        // The retry policy comes from the base dialog, which also owns the queue the request
        // joins.
        request.setRetryPolicy(getRequestPolicy());
        getRequestQueue().add(request);
    }

    /**
     * Reports -1 as the result code and never calls onAttendProcFinish, so the row is left as it
     * was; the input stays for another try.
     */
    private void showFailure(String msg) {
        mResultTv.setText(getContext().getString(R.string.error_failed_to_attendance) + "\n" + msg);
        if (mListener != null) {
            mListener.onAttendResult(-1, mLectureItem.curriculum_nm + msg);
        }
    }
}
