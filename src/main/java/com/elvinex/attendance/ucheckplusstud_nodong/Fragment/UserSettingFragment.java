package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_nodong.Adapter.PushSettingListAdapter;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_PushSetting.PushSettingSwitchItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Voice guidance on/off (the NeedVoiceYN setting that say() reads) and the push preferences that
 * the server keeps: viewUserPref.do lists them, saveUserPref.do stores each toggle.
 */
public class UserSettingFragment extends BaseFragment {
    private final ArrayList<PushSettingSwitchItem> mItems = new ArrayList<>();
    private PushSettingListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_setting_fragment, null);

        // say() speaks only when the setting is set and not "N".
        CompoundButton voiceSw = (CompoundButton) view.findViewById(R.id.setting_voice_sw);
        String voiceYN = Setting.getInstance(getContext()).getNeedVoiceYN();
        voiceSw.setChecked(!TextUtils.isEmpty(voiceYN) && !voiceYN.equalsIgnoreCase("N"));
        voiceSw.setOnCheckedChangeListener((button, isChecked) -> Setting.getInstance(getContext()).setNeedVoiceYN(isChecked ? "Y" : "N"));

        RecyclerView list = (RecyclerView) view.findViewById(R.id.setting_push_list_rv);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PushSettingListAdapter(mItems, getContext());
        mAdapter.setOnPushSettingEventListener((item, isChecked) -> requestSavePref(item, isChecked ? "Y" : "N"));
        list.setAdapter(mAdapter);

        requestViewPref();
        return view;
    }

    private void requestViewPref() {
        String url = UniversityInformation.getInstance(getContext()).getUniversityUrl() + UrlDefine.REQ_VIEW_USER_PREF;
        StringRequest req = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject o = new JSONObject(response);
                if (o.optInt("result") == 1) {
                    JSONArray value = o.optJSONArray("value");
                    for (int i = 0; i < value.length(); i++) {
                        JSONObject p = value.optJSONObject(i);
                        PushSettingSwitchItem item = new PushSettingSwitchItem();
                        item.key = p.optString("key");
                        item.isYn = p.optString("is_yn");
                        item.titleMsg = p.optString("title");
                        item.descriptionMsg = p.optString("description");
                        mItems.add(item);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    showAlertDialog(getString(R.string.dialog_tag), CommonUtil.getResultMsgResFromResultString(o.optString("result_msg_cd"), getContext()), false);
                }
            } catch (Exception e) {
                ULog.e("failed to read the push settings : " + e.getMessage());
            }
        }, error -> showAlertDialog(getString(R.string.failed), getString(R.string.network_error), false)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", UserInformation.getInstance(getContext()).getToken());
                return params;
            }
        };
        req.setRetryPolicy(mPolicy);
        mRequestQueue.add(req);
    }

    /** On a refusal the switch goes back to the kept value. */
    private void requestSavePref(final PushSettingSwitchItem item, final String isYn) {
        String url = UniversityInformation.getInstance(getContext()).getUniversityUrl() + UrlDefine.REQ_SAVE_USER_PREF;
        StringRequest req = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject o = new JSONObject(response);
                if (o.optInt("result") == 1) {
                    item.isYn = isYn;
                } else {
                    mAdapter.notifyDataSetChanged();
                    showAlertDialog(getString(R.string.dialog_tag), CommonUtil.getResultMsgResFromResultString(o.optString("result_msg_cd"), getContext()), false);
                }
            } catch (Exception e) {
                ULog.e("failed to save the push setting : " + e.getMessage());
            }
        }, error -> {
            mAdapter.notifyDataSetChanged();
            showAlertDialog(getString(R.string.failed), getString(R.string.network_error), false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", UserInformation.getInstance(getContext()).getToken());
                params.put("key", item.key);
                params.put("is_yn", isYn);
                return params;
            }
        };
        req.setRetryPolicy(mPolicy);
        mRequestQueue.add(req);
    }
}
