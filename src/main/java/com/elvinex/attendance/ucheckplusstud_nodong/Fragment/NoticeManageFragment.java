/*
 * Shows the user's notices in a list built in code, fetched when the view is created. The list
 * request fills mItems from the reply's value array and refreshes the adapter; a result of 2 means
 * there are no notices and shows an alert, and any other result shows the server's refusal.
 * Tapping a row requests that notice's detail, marks the row read in place and shows its title,
 * date and contents in a dialog.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.Adapter.NoticeListAdapter;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.SimpleDividerItemDecoration;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_NoticeList.NoticeRowItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The notices of notifyList.do, unread ones marked; a tapped notice is opened with notifyDetail.do,
 * which the server counts as read.
 */
public class NoticeManageFragment extends BaseFragment {
    /**
     * The same list the adapter reads, so rows added here appear after a notify call.
     */
    private final ArrayList<NoticeRowItem> mItems = new ArrayList<>();
    private NoticeListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        mAdapter = new NoticeListAdapter(mItems, getContext());
        // The adapter reports the tapped row's position with its item, so the detail reply can
        // refresh just that row.
        mAdapter.setOnNoticeListEventListener((position, item) -> requestNoticeDetail(position, item));
        list.setAdapter(mAdapter);

        requestNoticeList();
        return list;
    }

    private void requestNoticeList() {
        // An empty map of fields; postWithToken adds the token to it.
        postWithToken(UrlDefine.REQ_NOTIFY_LIST, new HashMap<>(), o -> {
            // 1 carries the notices, 2 means there are none, and anything else is a refusal whose
            // result_msg_cd picks the message.
            if (o.optInt("result") == 1) {
                JSONArray value = o.optJSONArray("value");
                for (int i = 0; i < value.length(); i++) {
                    JSONObject n = value.optJSONObject(i);
                    NoticeRowItem item = new NoticeRowItem();
                    item.notify_no = n.optInt("notify_no");
                    item.read_yn = n.optInt("read_yn");
                    item.notify_type = n.optString("notify_type");
                    item.notify_title = n.optString("notify_title");
                    item.notify_date = n.optString("notify_date");
                    item.file_yn = n.optString("file_yn");
                    mItems.add(item);
                }
                // One refresh after the whole array is added, rather than one per row.
                mAdapter.notifyDataSetChanged();
            } else if (o.optInt("result") == 2) {
                showAlertDialog(getString(R.string.dialog_tag), getString(R.string.no_data), false);
            } else {
                showRefusal(o);
            }
        }, null);
    }

    private void requestNoticeDetail(final int position, final NoticeRowItem item) {
        Map<String, String> fields = new HashMap<>();
        fields.put("notify_no", String.valueOf(item.notify_no));
        postWithToken(UrlDefine.REQ_NOTIFY_DETAIL, fields, o -> {
            if (o.optInt("result") == 1) {
                JSONObject notice = o.optJSONObject("value");
                // The row is marked read in place after the detail loads, without fetching the
                // list again.
                item.read_yn = 1;
                mAdapter.notifyItemChanged(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(notice.optString("notify_title"));
                // The date passes through the adapter's formatter, so it reads the same as in the
                // list.
                builder.setMessage(NoticeListAdapter.formatDate(notice.optString("notify_date")) + "\n\n" + notice.optString("notify_contents"));
                // A null listener means the confirm button just closes the dialog.
                builder.setPositiveButton(getString(R.string.confirm_btn), null);
                builder.show();
            } else {
                showRefusal(o);
            }
        }, null);
    }
}
