/*
 * Builds the settings screen: a voice switch backed by the local Setting store, and a list of push
 * switches loaded from the server. onCreateView wires both, then requestViewPref fills mItems and
 * refreshes the adapter. Each push toggle goes through requestSavePref, which updates the item
 * only when the server accepts; otherwise it redraws the list and shows the refusal.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.Adapter.PushSettingListAdapter;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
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
    /**
     * The rows of the push list, handed to the adapter in onCreateView and appended to by
     * requestViewPref, which does not clear it first.
     */
    private final ArrayList<PushSettingSwitchItem> mItems = new ArrayList<>();
    private PushSettingListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_setting_fragment, null);

        // say() speaks only when the setting is set and not "N".
        CompoundButton voiceSw = (CompoundButton) view.findViewById(R.id.setting_voice_sw);
        String voiceYN = Setting.getInstance(getContext()).getNeedVoiceYN();
        // Empty, or "N" in any case, shows off; any other stored value shows on: "" gives
        // unchecked, "y" gives checked.
        voiceSw.setChecked(!TextUtils.isEmpty(voiceYN) && !voiceYN.equalsIgnoreCase("N"));
        // Set after setChecked above, so the initial state is not written back; each later toggle
        // stores "Y" or "N".
        voiceSw.setOnCheckedChangeListener((button, isChecked) -> Setting.getInstance(getContext()).setNeedVoiceYN(isChecked ? "Y" : "N"));

        RecyclerView list = (RecyclerView) view.findViewById(R.id.setting_push_list_rv);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PushSettingListAdapter(mItems, getContext());
        // Every push toggle sends its own save request with "Y" or "N".
        mAdapter.setOnPushSettingEventListener((item, isChecked) -> requestSavePref(item, isChecked ? "Y" : "N"));
        list.setAdapter(mAdapter);

        // Runs after mAdapter is assigned, since the response callback notifies it.
        requestViewPref();
        return view;
    }

    private void requestViewPref() {
        postWithToken(UrlDefine.REQ_VIEW_USER_PREF, new HashMap<>(), o -> {
            // Only result 1 counts as success; a missing result reads as 0 and is shown as a
            // refusal.
            if (o.optInt("result") == 1) {
                JSONArray value = o.optJSONArray("value");
                for (int i = 0; i < value.length(); i++) {
                    JSONObject p = value.optJSONObject(i);
                    PushSettingSwitchItem item = new PushSettingSwitchItem();
                    // optString turns a missing field into "", so an incomplete entry still
                    // becomes a row.
                    item.key = p.optString("key");
                    item.isYn = p.optString("is_yn");
                    item.titleMsg = p.optString("title");
                    item.descriptionMsg = p.optString("description");
                    mItems.add(item);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                showRefusal(o);
            }
        }, null);
    }

    /** On a refusal the switch goes back to the kept value. */
    private void requestSavePref(final PushSettingSwitchItem item, final String isYn) {
        Map<String, String> fields = new HashMap<>();
        fields.put("key", item.key);
        fields.put("is_yn", isYn);
        postWithToken(UrlDefine.REQ_SAVE_USER_PREF, fields, o -> {
            if (o.optInt("result") == 1) {
                // isYn changes only here, so after a refusal the item still holds the kept value.
                item.isYn = isYn;
            } else {
                // Redraws the rows from their items, putting the refused switch back before the
                // message appears.
                mAdapter.notifyDataSetChanged();
                showRefusal(o);
            }
        }, mAdapter::notifyDataSetChanged);
    }
}
