/*
 * Backs a RecyclerView of lecture rows, with each LectureItem's type field selecting the row kind.
 * LECTURE_LIST_TYPE_ROW gets a row showing the lecture name, room, teacher, type label,
 * attendance-check and out-check values and a start-to-end time; any other type gets an empty
 * view. onCreateViewHolder looks up all the row's text views once. onBindViewHolder fills them
 * from a LectureDialogItem, turns the type code into a label through CommonUtil and reduces the
 * full start and end timestamps to hours and minutes. A tap on the row passes its position and
 * item to the registered listener.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.LectureDialogItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.LectureItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LectureListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<LectureItem> mItems;
    private Context mContext;

    // item type
    public static final int LECTURE_LIST_TYPE_ROW = 0;

    // Listener
    public interface OnLectureListEventListener {
        void onListItemSelected(int position, int cellType, LectureItem item);
    }
    private OnLectureListEventListener mListener;

    public LectureListAdapter(ArrayList<LectureItem> items, Context context) {
        mItems = items;
        mContext = context;
    }

    public void setOnLectureListEventListener(OnLectureListEventListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // The width is set to MATCH_PARENT here because inflating with a null parent discards the
        // layout root's own size parameters.
        LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case LECTURE_LIST_TYPE_ROW:
                view = inflater.inflate(R.layout.lecture_dialog_row_cell, null);
                view.setLayoutParams(lp);
                vh = new LectureDialogRowItemViewHolder(view);
                break;
            default:
                // 셀 타입이 없을때는 아무 변화가 없는 빈 뷰 리턴.
                view = new View(mContext);
                vh = new ViewHolder(view);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (mItems != null) {
            viewType = mItems.get(position).type;
        } else {
            viewType = super.getItemViewType(position);
        }

        return viewType;
    }

    /**
     * 기본 ViewHolder
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * LECTURE_LIST_TYPE_ROW ViewHolder
     */
    private class LectureDialogRowItemViewHolder extends ViewHolder {
        public LinearLayout lectureDialogRowLL;
        public TextView lectureNameTv;
        public TextView roomNameTv;
        public TextView teacherNameTv;
        public TextView lectureTypeTv;
        public TextView useAttendCheckTv;
        public TextView useOutCheckTv;
        public TextView timeRangeTv;

        public LectureDialogRowItemViewHolder(View itemView) {
            super(itemView);
            // All views are looked up once per holder, so onBindViewHolder only has to set text
            // and the click handler.
            lectureDialogRowLL = (LinearLayout) itemView.findViewById(R.id.lecture_dialog_row_ll);
            lectureNameTv = (TextView) itemView.findViewById(R.id.lecture_dialog_lecture_name_tv);
            roomNameTv = (TextView) itemView.findViewById(R.id.lecture_dialog_room_name_tv);
            teacherNameTv = (TextView) itemView.findViewById(R.id.lecture_dialog_teacher_name_tv);
            lectureTypeTv = (TextView) itemView.findViewById(R.id.lecture_dialog_lecture_type_tv);
            useAttendCheckTv = (TextView) itemView.findViewById(R.id.lecture_dialog_use_attend_check_tv);
            useOutCheckTv = (TextView) itemView.findViewById(R.id.lecture_dialog_use_out_check_tv);
            timeRangeTv = (TextView) itemView.findViewById(R.id.lecture_dialog_time_range_tv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // With no list, nothing is bound.
        if (mItems == null) return;

        switch (mItems.get(position).type) {
            case LECTURE_LIST_TYPE_ROW:
                // Both checks must pass; a row-type item whose class is not LectureDialogItem is
                // left unbound instead of failing on a cast.
                if (viewHolder instanceof LectureDialogRowItemViewHolder && mItems.get(position) instanceof LectureDialogItem) {
                    final LectureDialogRowItemViewHolder holder = (LectureDialogRowItemViewHolder)viewHolder;
                    final LectureDialogItem item = (LectureDialogItem) mItems.get(position);

                    holder.lectureNameTv.setText(item.lecture_nm);
                    holder.roomNameTv.setText(item.room_nm);
                    // A teacher name that is empty, or is the literal text "null" in any letter
                    // case, is shown as blank rather than printed.
                    if (!TextUtils.isEmpty(item.teacher_nm) && !item.teacher_nm.equalsIgnoreCase("null")) {
                        holder.teacherNameTv.setText(item.teacher_nm);
                    } else {
                        holder.teacherNameTv.setText("");
                    }
                    // 강의 타입 넣어주기
                    if (!TextUtils.isEmpty(item.lecture_type) && TextUtils.isDigitsOnly(item.lecture_type)) {
                        holder.lectureTypeTv.setText("(" +  CommonUtil.getLeaveStatusFromLectureTypeCode(mContext, Integer.parseInt(item.lecture_type)) + ")");
                    } else {
                        holder.lectureTypeTv.setText("");
                    }
                    // The flag value is appended directly after the tag string, with nothing
                    // placed between them.
                    holder.useAttendCheckTv.setText(mContext.getString(R.string.lecture_dialog_use_attend_check_tag) + item.attend_use_yn);
                    holder.useOutCheckTv.setText(mContext.getString(R.string.lecture_dialog_use_out_check_tag) + item.out_check_yn);
                    // 강의 시간 설정
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    try {
                        Date start_date = simpleDateFormat.parse(item.start_time);
                        Date end_date = simpleDateFormat.parse(item.end_time);
                        // The pattern on the same formatter is switched only after both values are
                        // parsed. If either parse fails, timeRangeTv is emptied.
                        simpleDateFormat.applyPattern("HH:mm");
                        String start_time = simpleDateFormat.format(start_date);
                        String end_time = simpleDateFormat.format(end_date);
                        // For example, times ending in 093000 and 105000 give "09:30 ~ 10:50".
                        holder.timeRangeTv.setText(start_time + " ~ " + end_time);
                    } catch (Exception e) {
                        ULog.e("error parse date");
                        holder.timeRangeTv.setText("");
                    }

                    holder.lectureDialogRowLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position and item are the ones captured at bind time, while the
                            // listener itself is read when the row is tapped.
                            if (mListener != null) mListener.onListItemSelected(position, mItems.get(position).type, mItems.get(position));
                        }
                    });
                }
                break;
            default:
                break;
        }

    }
}
