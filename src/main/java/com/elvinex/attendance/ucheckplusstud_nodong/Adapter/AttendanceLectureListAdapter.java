/*
 * Binds a LectureItem list to a ListView, casting every entry to AttendanceLectureItem, and passes
 * row and button taps to one OnAttendEventListener. The expanded flag is stored on the items, not
 * the views, so it survives row recycling, and after any tap at most one item is expanded. Each
 * bind resets the texts, the block's visibility and all listeners, because a recycled view still
 * carries those of its previous row.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.LectureItem;

import java.util.ArrayList;

/**
 * Today's lectures: a row per lecture with its attendance states. Tapping a row opens it (closing
 * the others) or closes it; an open row shows the attend, half, end and auth-code buttons.
 */
public class AttendanceLectureListAdapter extends BaseAdapter {

    /**
     * Callbacks for the screen that owns the list; both are called from click handlers on the UI
     * thread.
     */
    public interface OnAttendEventListener {
        void onOpenAttendBlock(AttendanceLectureItem item);

        /** attendRequestType: 1 attend, 2 half, 3 end, 4 auth code. */
        void onRequestAttend(int attendRequestType, AttendanceLectureItem item);
    }

    /**
     * The caller's list, held by reference; changes the caller makes appear only after
     * notifyDataSetChanged.
     */
    private final ArrayList<LectureItem> mItems;
    private final Context mContext;
    /**
     * May stay null; a tap then only toggles the rows and the buttons do nothing.
     */
    private OnAttendEventListener mListener;

    public AttendanceLectureListAdapter(Context context, ArrayList<LectureItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnAttendEventListener(OnAttendEventListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.attendance_lecture_row_cell, parent, false);
        }
        final AttendanceLectureItem item = (AttendanceLectureItem) mItems.get(position);

        ((TextView) convertView.findViewById(R.id.attendance_row_lecture_name_tv)).setText(item.curriculum_nm);
        ((TextView) convertView.findViewById(R.id.attendance_row_room_tv)).setText(item.room_nm);
        ((TextView) convertView.findViewById(R.id.attendance_row_time_tv)).setText(item.start_time + " ~ " + item.end_time);
        ((TextView) convertView.findViewById(R.id.attendance_row_state_tv)).setText(mContext.getString(R.string.lecture_state_format,
                stateText(item.state_cd_attend), stateText(item.state_cd_middle), stateText(item.state_cd_leave)));

        // Only the expanded item shows its block. The auth-code button depends on AuthcodeUseYN,
        // compared ignoring case: "y" shows it, while null or any other text hides it.
        convertView.findViewById(R.id.attendance_row_attend_block_ll).setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.attendance_row_authcode_btn).setVisibility(
                "Y".equalsIgnoreCase(UniversityInformation.getInstance(mContext).getAuthcodeUseYN()) ? View.VISIBLE : View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with rows A (open) and B: tapping B gives open=true, closes A, opens B
                // and reports B. Tapping B again gives open=false, closes every row and reports
                // nothing.
                boolean open = !item.isExpanded();
                for (LectureItem other : mItems) {
                    other.setExpanded(false);
                }
                item.setExpanded(open);
                // The whole list is redrawn because one tap can change two rows, the one closed
                // and the one opened.
                notifyDataSetChanged();
                if (open && mListener != null) {
                    mListener.onOpenAttendBlock(item);
                }
            }
        });
        // The type numbers match onRequestAttend. The auth-code button is bound even while it is
        // hidden.
        bindAttendButton(convertView, R.id.attendance_row_attend_btn, 1, item);
        bindAttendButton(convertView, R.id.attendance_row_half_btn, 2, item);
        bindAttendButton(convertView, R.id.attendance_row_end_btn, 3, item);
        bindAttendButton(convertView, R.id.attendance_row_authcode_btn, 4, item);
        return convertView;
    }

    private void bindAttendButton(View row, int buttonId, final int attendRequestType, final AttendanceLectureItem item) {
        row.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRequestAttend(attendRequestType, item);
                }
            }
        });
    }

    /**
     * Null, empty or non-digit codes such as "-1" show a dash. A code of "2" is shown as
     * CommonUtil.getStringFromAttendCode(context, 2).
     */
    private String stateText(String stateCode) {
        if (TextUtils.isEmpty(stateCode) || !TextUtils.isDigitsOnly(stateCode)) {
            return "-";
        }
        return CommonUtil.getStringFromAttendCode(mContext, Integer.parseInt(stateCode));
    }
}
