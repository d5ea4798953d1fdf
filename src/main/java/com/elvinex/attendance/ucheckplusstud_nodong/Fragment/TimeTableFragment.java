/*
 * Builds a month calendar grid from the schedule of a chosen month. requestSchedule posts year and
 * month, and the reply's lectures go to makeCalendar, which builds one item list for the grid
 * adapter: seven label cells, blank cells up to the month's first weekday, then one cell per day
 * into which each lecture is filed by its start date. mYear and mMonth are the state both methods
 * share; they are set to today when the view is made and changed by the picker. Tapping a day cell
 * shows its lectures as rows of a list in a dialog.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.Adapter.CalendarListAdapter;
import com.elvinex.attendance.ucheckplusstud_nodong.Adapter.LectureListAdapter;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.MonthYearPickerDialog;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.SimpleDividerItemDecoration;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar.CalendarDayGridItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar.CalendarItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar.CalendarLabelGridItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar.CalendarVO;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.LectureDialogItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.LectureItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The month calendar of reqSchedule.do: weekday labels, padding cells before the first day and a
 * cell per day with that day's lectures. A day opens its lectures in a list; the month button picks
 * another month.
 */
public class TimeTableFragment extends BaseFragment {
    private GridView mCalendarGv;
    private Button mMonthBtn;
    /**
     * Calendar counts months from 0, so every Calendar.set below passes mMonth - 1.
     */
    private int mYear, mMonth; // mMonth 1..12

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_table_fragment, null);
        mCalendarGv = (GridView) view.findViewById(R.id.time_table_calendar_gv);
        mMonthBtn = (Button) view.findViewById(R.id.time_table_month_btn);

        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March comes back as 2 and is stored as 3.
        mMonth = today.get(Calendar.MONTH) + 1;

        mMonthBtn.setOnClickListener(v -> {
            MonthYearPickerDialog dialog = new MonthYearPickerDialog();
            // The picker's year and month replace the shown ones unchanged, the day is ignored,
            // and the new month is fetched.
            dialog.setListener((picker, year, month, dayOfMonth) -> {
                mYear = year;
                mMonth = month;
                requestSchedule();
            });
            dialog.show(getActivity().getFragmentManager(), "MonthYearPickerDialog");
        });

        requestSchedule();
        return view;
    }

    private void requestSchedule() {
        // The label changes before the reply, so it shows the month asked for even when the
        // request fails.
        mMonthBtn.setText(getString(R.string.time_table_month_format, mYear, mMonth));
        Map<String, String> fields = new HashMap<>();
        fields.put("year", String.valueOf(mYear));
        fields.put("month", String.valueOf(mMonth));
        postWithToken(UrlDefine.REQ_SCHEDULE, fields, o -> {
            // 2 is a month without lectures: the calendar is still shown, every day empty.
            if (o.optInt("result") == 1 || o.optInt("result") == 2) {
                makeCalendar(o.optJSONArray("value"));
            } else {
                showRefusal(o);
            }
        }, null);
    }

    private void makeCalendar(JSONArray lectures) {
        ArrayList<CalendarItem> items = new ArrayList<>();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            CalendarLabelGridItem label = new CalendarLabelGridItem();
            label.type = CalendarListAdapter.CALENDAR_CELL_TYPE_LABEL;
            // Only the first character of each day name is kept as its label.
            label.dayOfWeekStr = CommonUtil.getStringDay(day, getContext()).substring(0, 1);
            items.add(label);
        }

        Calendar cal = Calendar.getInstance();
        // Day 1 of the month, so DAY_OF_WEEK below is the weekday the month starts on.
        cal.set(mYear, mMonth - 1, 1);
        // One blank cell per weekday before the first: a month starting on Wednesday (4) gets
        // cells for Sunday, Monday and Tuesday, so day 1 falls under its own label.
        for (int i = Calendar.SUNDAY; i < cal.get(Calendar.DAY_OF_WEEK); i++) {
            CalendarDayGridItem padding = new CalendarDayGridItem();
            padding.type = CalendarListAdapter.CALENDAR_CELL_TYPE_ROW;
            items.add(padding);
        }

        // The strings have no leading zeros, as the adapter's check for today expects.
        CalendarDayGridItem[] days = new CalendarDayGridItem[cal.getActualMaximum(Calendar.DAY_OF_MONTH)];
        // Day cells are kept in this array as well as in items, so lectures can be filed by day
        // number.
        for (int i = 0; i < days.length; i++) {
            cal.set(Calendar.DAY_OF_MONTH, i + 1);
            days[i] = new CalendarDayGridItem();
            days[i].type = CalendarListAdapter.CALENDAR_CELL_TYPE_ROW;
            // Only day cells set isRealBlock; padding cells share the row type but keep the
            // default.
            days[i].isRealBlock = 1;
            // cal moves one day forward on each pass, giving each cell its own weekday.
            days[i].dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            days[i].yearString = String.valueOf(mYear);
            days[i].monthString = String.valueOf(mMonth);
            days[i].dayString = String.valueOf(i + 1);
            days[i].lectureArr = new ArrayList<>();
            items.add(days[i]);
        }

        // A missing value array leaves every day with an empty lecture list.
        for (int i = 0; lectures != null && i < lectures.length(); i++) {
            JSONObject o = lectures.optJSONObject(i);
            CalendarVO vo = new CalendarVO();
            vo.lecture_no = o.optInt("lecture_no");
            vo.student_no = o.optString("student_no");
            vo.lecture_nm = o.optString("lecture_nm");
            vo.teacher_nm = o.optString("teacher_nm");
            vo.room_nm = o.optString("room_nm");
            vo.start_time = o.optString("start_time");
            vo.end_time = o.optString("end_time");
            vo.lecture_type = o.optString("lecture_type");
            vo.attend_use_yn = o.optString("attend_use_yn");
            vo.out_check_yn = o.optString("out_check_yn");
            // start_time is yyyyMMddHHmmss: characters 6-7 are the day of the month.
            days[Integer.parseInt(vo.start_time.substring(6, 8)) - 1].lectureArr.add(vo);
        }

        // The labels, padding and days make one flat list that the grid lays out seven to a row.
        CalendarListAdapter adapter = new CalendarListAdapter(getContext(), items);
        adapter.setOnGridCellItemClickListener((item, position) -> showLectureDialog((CalendarDayGridItem) item));
        // A new adapter replaces the previous month's grid each time a month loads.
        mCalendarGv.setAdapter(adapter);
    }

    private void showLectureDialog(CalendarDayGridItem day) {
        ArrayList<LectureItem> rows = new ArrayList<>();
        // Each filed lecture is copied into a dialog row of the lecture list's row type.
        for (CalendarVO vo : day.lectureArr) {
            LectureDialogItem row = new LectureDialogItem();
            row.type = LectureListAdapter.LECTURE_LIST_TYPE_ROW;
            row.lecture_no = vo.lecture_no;
            row.student_no = vo.student_no;
            row.lecture_nm = vo.lecture_nm;
            row.teacher_nm = vo.teacher_nm;
            row.room_nm = vo.room_nm;
            row.start_time = vo.start_time;
            row.end_time = vo.end_time;
            row.lecture_type = vo.lecture_type;
            row.attend_use_yn = vo.attend_use_yn;
            row.out_check_yn = vo.out_check_yn;
            rows.add(row);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.time_table_day_format, day.yearString, day.monthString, day.dayString));
        // A day without lectures shows the no-data text instead of an empty list.
        if (rows.isEmpty()) {
            builder.setMessage(getString(R.string.no_data));
        } else {
            RecyclerView list = new RecyclerView(getContext());
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
            list.setAdapter(new LectureListAdapter(rows, getContext()));
            builder.setView(list);
        }
        builder.setPositiveButton(getString(R.string.confirm_btn), null);
        builder.show();
    }
}
