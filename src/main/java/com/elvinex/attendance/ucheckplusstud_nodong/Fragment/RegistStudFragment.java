/*
 * Signs the user in and opens the attendance screen. The login button checks that both fields are
 * filled, then posts ID, password, device ID and locale to the university server with a loading
 * dialog shown. A result of 1 copies the account fields from value into UserInformation, opens the
 * attendance screen and finishes this one; other results, unreadable replies and network errors
 * are spoken and shown in an alert. This request carries no token, unlike postWithToken, and the
 * token from its reply is what later requests send. A second button opens the sign-up screen.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.JoinStudActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login screen: ID and password go to getToken.do; on success the user is stored and the
 * attendance screen opens. A button opens the sign-up screen.
 */
public class RegistStudFragment extends BaseFragment {
    private EditText mIDInputEt;
    private EditText mPWInputEt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regist_student_fragment, container, false);
        mIDInputEt = view.findViewById(R.id.regist_id_input_et);
        mPWInputEt = view.findViewById(R.id.regist_pw_input_et);

        view.findViewById(R.id.regist_login_btn).setOnClickListener(v -> {
            // The ID is checked before the password, so with both empty only the missing ID is
            // reported.
            if (TextUtils.isEmpty(mIDInputEt.getText().toString())) {
                warn(getString(R.string.dialog_tag), getString(R.string.join_member_warn_no_id_msg));
            } else if (TextUtils.isEmpty(mPWInputEt.getText().toString())) {
                warn(getString(R.string.dialog_tag), getString(R.string.join_member_warn_no_pw_msg));
            } else {
                // The server base comes from the stored university; requestLogin adds the login
                // path.
                requestLogin(UniversityInformation.getInstance(getContext()).getUniversityUrl());
            }
        });
        view.findViewById(R.id.regist_join_btn).setOnClickListener(v ->
                startActivity(new Intent(getContext(), JoinStudActivity.class)));
        return view;
    }

    /**
     * Reports a problem twice, spoken through the host activity and shown in an alert that leaves
     * the screen open.
     */
    private void warn(String title, String msg) {
        say(msg);
        showAlertDialog(title, msg, false);
    }

    private void requestLogin(String targetUrl) {
        // Both the reply and the error path hide this dialog before warning or leaving.
        showLoadingDialog(getString(R.string.dialog_tag), getString(R.string.loading));
        StringRequest request = new StringRequest(Request.Method.POST, targetUrl + UrlDefine.REQ_AUTH_USER, response -> {
            hideLoadingDialog();
            try {
                ULog.i("requestLogin : " + response);
                JSONObject object = new JSONObject(response);
                // Any result but 1 is a refusal whose result_msg_cd picks the message; nothing is
                // stored.
                if (object.optInt("result") != 1) {
                    warn(getString(R.string.dialog_tag),
                            CommonUtil.getResultMsgResFromResultString(object.optString("result_msg_cd"), getContext()));
                    return;
                }
                // Unlike the opt calls, getJSONObject throws when value is missing, which lands in
                // the catch and shows the network error.
                JSONObject value = object.getJSONObject("value");
                UserInformation user = UserInformation.getInstance(getContext());
                // The token stored here is the one postWithToken adds to every later request.
                user.setToken(value.optString("token"));
                user.setUserID(value.optString("account_id"));
                user.setStudentName(value.optString("account_nm"));
                user.setsNumber(value.optString("student_no"));
                user.setUserDeptCd(value.optString("dept_cd"));
                user.setUserDeptNm(value.optString("dept_nm"));
                user.setCarrierCheck(value.optString("carrier_check"));

                startActivity(new Intent(getContext(), AttendanceCheckActivity.class));
                // Finishing the login screen keeps Back on the attendance screen from returning to
                // it.
                getActivity().finish();
            } catch (JSONException e) {
                warn(getString(R.string.failed), getString(R.string.network_error));
            }
        }, error -> {
            ULog.e("error : " + error.getMessage());
            hideLoadingDialog();
            warn(getString(R.string.failed), getString(R.string.network_error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("account_id", mIDInputEt.getText().toString());
                params.put("account_pwd", mPWInputEt.getText().toString());
                // Besides the typed ID and password, the device ID from Setting and the device
                // language go with each login.
                params.put("android_id", Setting.getInstance(getContext()).getAndroidID());
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));
                return params;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }
}
