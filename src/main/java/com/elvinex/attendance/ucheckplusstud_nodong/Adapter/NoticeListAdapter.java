/*
 * Binds notice rows to a RecyclerView and reports a row tap, with its position and item, to one
 * listener. Dates go through the public static formatDate, which shows anything it cannot parse
 * unchanged. Unread state is taken from read_yn on each bind, so after marking a notice read the
 * owner has to notify the adapter before the mark disappears.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_NoticeList.NoticeRowItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * RecyclerView adapter for the notice rows: title, date and a mark while unread.
 */
public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.RowViewHolder> {
    private final ArrayList<NoticeRowItem> mItems;
    private final Context mContext;
    /**
     * Null until set; taps are ignored until then.
     */
    private OnNoticeListEventListener mListener;

    public interface OnNoticeListEventListener {
        void onListItemSelected(int position, NoticeRowItem item);
    }

    public NoticeListAdapter(ArrayList<NoticeRowItem> items, Context context) {
        mItems = items;
        mContext = context;
    }

    public void setOnNoticeListEventListener(OnNoticeListEventListener listener) {
        mListener = listener;
    }

    /** yyyyMMddHHmmss as yyyy-MM-dd HH:mm; other text as it is. */
    public static String formatDate(String date) {
        // Both formats use the default locale and are created on each call. parse may stop before
        // the end of the text, so trailing characters after the 14 digits are ignored, and the
        // output drops the seconds. A null or unparsable input lands in the catch and is returned
        // as it is, so null stays null.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(mContext).inflate(R.layout.notice_row_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, final int position) {
        final NoticeRowItem item = mItems.get(position);
        holder.titleTv.setText(item.notify_title);
        holder.dateTv.setText(formatDate(item.notify_date));
        // A read_yn of 0 means unread; any other value hides the mark.
        holder.unreadTv.setVisibility(item.read_yn == 0 ? View.VISIBLE : View.GONE);
        // The listener receives the position from this bind together with the item, so it can
        // update that row.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) mListener.onListItemSelected(position, item);
        });
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTv, dateTv, unreadTv;

        RowViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.notice_title_tv);
            dateTv = (TextView) itemView.findViewById(R.id.notice_date_tv);
            unreadTv = (TextView) itemView.findViewById(R.id.notice_unread_tv);
        }
    }
}
