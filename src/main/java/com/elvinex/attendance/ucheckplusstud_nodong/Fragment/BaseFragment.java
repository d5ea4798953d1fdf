package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.BaseFragmentActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of the app's fragments: a request queue and retry policy like BaseFragmentActivity's, a
 * request with the login token, the host's speech output, a loading dialog and an alert dialog.
 */
public class BaseFragment extends Fragment {
    protected final int SOCKET_TIMEOUT = 10000;
    protected RequestQueue mRequestQueue;
    protected RetryPolicy mPolicy;

    private ProgressDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestQueue = Volley.newRequestQueue(getContext());
        mPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment's requests go with it, so no reply reaches a destroyed screen.
        hideLoadingDialog();
        mRequestQueue.cancelAll(request -> true);
        mRequestQueue.stop();
    }

    /**
     * Posts the fields and the login token to the university server's path. The reply goes to
     * onReply as JSON; on a network error onNetworkError, if given, runs before the network alert.
     */
    protected void postWithToken(final String path, final Map<String, String> fields, final Response.Listener<JSONObject> onReply, final Runnable onNetworkError) {
        fields.put("token", UserInformation.getInstance(getContext()).getToken());
        StringRequest req = new StringRequest(Request.Method.POST, UniversityInformation.getInstance(getContext()).getUniversityUrl() + path, response -> {
            try {
                onReply.onResponse(new JSONObject(response));
            } catch (Exception e) {
                ULog.e("failed to read the reply of " + path + " : " + e.getMessage());
            }
        }, error -> {
            if (onNetworkError != null) {
                onNetworkError.run();
            }
            showAlertDialog(getString(R.string.failed), getString(R.string.network_error), false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                return fields;
            }
        };
        req.setRetryPolicy(mPolicy);
        mRequestQueue.add(req);
    }

    /** The alert for a reply that refused the request, with the message of its result_msg_cd. */
    protected void showRefusal(JSONObject reply) {
        showAlertDialog(getString(R.string.dialog_tag), CommonUtil.getResultMsgResFromResultString(reply.optString("result_msg_cd"), getContext()), false);
    }

    public void say(String msg) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).say(msg);
        }
    }

    protected void showLoadingDialog(String title, String message) {
        hideLoadingDialog();
        mLoadingDialog = ProgressDialog.show(getContext(), title, message);
    }

    protected void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * With isKill the confirm button also closes the screen.
     */
    protected void showAlertDialog(String title, String message, final boolean isKill) {
        if (getActivity() == null || getActivity().isFinishing()) {
            ULog.e("[오류] 다이얼로그를 표시할 수 없습니다 : " + message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isKill && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        builder.show();
    }
}
