package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.LectureItem;

import java.util.ArrayList;

// SKELETON: to be implemented
public class AttendanceLectureListAdapter extends BaseAdapter {
    public interface OnAttendEventListener {
        void onOpenAttendBlock(AttendanceLectureItem item);
        void onRequestAttend(int attendRequestType, AttendanceLectureItem item);
    }
    private final ArrayList<LectureItem> mItems;
    private final Context mContext;
    private OnAttendEventListener mListener;
    public AttendanceLectureListAdapter(Context context, ArrayList<LectureItem> items) { mContext = context; mItems = items; }
    public void setOnAttendEventListener(OnAttendEventListener listener) { mListener = listener; }
    @Override public int getCount() { return mItems.size(); }
    @Override public Object getItem(int position) { return mItems.get(position); }
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return new View(mContext); }
}
