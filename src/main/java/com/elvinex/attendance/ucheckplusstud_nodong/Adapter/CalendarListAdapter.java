/*
 * Feeds a calendar grid from a list of items, each tagged through its type field as either a
 * weekday label cell or a day cell. For every position getView inflates a fresh layout chosen by
 * getLayoutId, builds the matching holder in makeViewHolder, stores it as the view's tag and then
 * fills it in setData. All three steps branch on the same getItemViewType value, so an item's
 * type, its class and its layout must agree. Dated day cells show the day number, a lecture count,
 * weekend colours and a highlight for today, and only they pass taps to the registered listener.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar.CalendarDayGridItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar.CalendarItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar.CalendarLabelGridItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list passed in is held by reference, so changes the caller makes to it change what
     * getCount and getView return.
     */
    private ArrayList<CalendarItem> mItems;

    // 캘린더 리스트 adapter 의 listener
    public interface OnGridCellItemClickListener {
        /**
         * Receives the day item and its grid index when a dated day cell is tapped; label cells
         * and undated cells never get a click handler, so they never call it.
         */
        void onCellClicked(CalendarItem item, int position);
    }

    // cell type
    public static final int CALENDAR_CELL_TYPE_ROW = 0;
    /**
     * These are the values stored in each item's type field; getLayoutId, makeViewHolder and
     * setData each switch on them, and setData binds nothing for any other value.
     */
    public static final int CALENDAR_CELL_TYPE_LABEL = 1;

    // listener
    private OnGridCellItemClickListener mListener;

    // Constructor
    public CalendarListAdapter(Context context, ArrayList<CalendarItem> items) {
        mContext = context;
        mItems = items;
    }

    // listener 를 등록한다
    public void setOnGridCellItemClickListener(OnGridCellItemClickListener listener) {
        // Can be set before or after the grid is shown, because the click handlers read the field
        // at tap time rather than at bind time; passing null turns taps off.
        mListener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View convertView;
        ViewHolder viewHolder;

        // A new view is inflated on every call and the view argument is not used, so every cell
        // starts from its layout's default state; this is why setData never has to undo a slash
        // background, a colour or a listener left from another position.
        convertView = makeConvertView(position);
        viewHolder = makeViewHolder(convertView, position);
        convertView.setTag(viewHolder);
        setData(viewHolder, position);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type field picks the cell kind; it must be CALENDAR_CELL_TYPE_ROW or
        // CALENDAR_CELL_TYPE_LABEL for a layout and a filled holder to result.
        return mItems.get(position).type;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    class ViewHolder {
    }

    /**
     * 캘린더 날짜 cell type
     */
    class CalendarCellViewHolder extends ViewHolder {
        RelativeLayout calBlockRl;
        TextView calStatTv;
        TextView calDayTv;
        View calHolidayIndicator;
    }

    /**
     * 캘린더 요일 label cell type
     */
    class CalendarLabelViewHolder extends ViewHolder {
        TextView calLabelTv;
    }

    private void setData(ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case CALENDAR_CELL_TYPE_ROW:
                // Both the item class and the holder class are checked, so a day-type item that is
                // not a CalendarDayGridItem leaves the inflated layout unfilled instead of failing
                // on a cast.
                if (mItems.get(position) instanceof CalendarDayGridItem && holder instanceof CalendarCellViewHolder) {
                    final CalendarDayGridItem calendarGridItem = (CalendarDayGridItem) mItems.get(position);
                    CalendarCellViewHolder cellViewHolder = (CalendarCellViewHolder) holder;

                    // isRealBlock above zero marks a cell that holds a date; zero or less hides
                    // the whole block, and no text, colour or click handler is applied to it.
                    if (calendarGridItem.isRealBlock > 0) {
                        // 날짜가 있는 칸들은 VISIBLE
                        cellViewHolder.calBlockRl.setVisibility(View.VISIBLE);

                        /* 일 */
                        cellViewHolder.calDayTv.setText(calendarGridItem.dayString);


                        /* 통계 */
                        if (calendarGridItem.lectureArr != null && calendarGridItem.lectureArr.size() > 0) {
                            // The statistic is the number of lectures on that day, e.g. three
                            // entries in lectureArr show "3"; a null or empty list keeps the
                            // layout's own text and gets the slash background instead.
                            cellViewHolder.calStatTv.setText(String.valueOf(calendarGridItem.lectureArr.size()));
                        } else {
                            // lecture item 이 없으면 transparent background 를 넣는다 (slash 표시)
                            cellViewHolder.calBlockRl.setBackgroundResource(R.drawable.transparent_slash);
                        }

                        /* 토,일 색상변경 */
                        if (calendarGridItem.dayOfWeek == Calendar.SUNDAY) {
                            // dayOfWeek is compared with java.util.Calendar constants, so it must
                            // use their numbering (SUNDAY is 1, SATURDAY is 7), not a zero-based
                            // index.
                            cellViewHolder.calDayTv.setTextColor(mContext.getResources().getColor(R.color.clearred));
                        } else if (calendarGridItem.dayOfWeek == Calendar.SATURDAY) {
                            cellViewHolder.calDayTv.setTextColor(mContext.getResources().getColor(R.color.clearblue));
                        } else {
                            cellViewHolder.calDayTv.setTextColor(mContext.getResources().getColor(android.R.color.black));
                        }

                        /* 오늘날짜 표시 */
                        Calendar todayCal = Calendar.getInstance(Locale.getDefault());
                        // Today is read again on every bind, in the default time zone.
                        todayCal.setTime(new Date());
                        // 오늘날짜 이면 accent 색상으로 지정
                        if (calendarGridItem.yearString.equalsIgnoreCase(String.valueOf(todayCal.get(Calendar.YEAR)))
                                && calendarGridItem.monthString.equalsIgnoreCase(String.valueOf(todayCal.get(Calendar.MONTH) + 1))
                                && calendarGridItem.dayString.equalsIgnoreCase(String.valueOf(todayCal.get(Calendar.DAY_OF_MONTH)))
                                ) {
                            // The match is done on text. Calendar.MONTH is zero-based, hence the
                            // +1, so month index 2 becomes "3", and String.valueOf adds no leading
                            // zero, so yearString, monthString and dayString must be unpadded,
                            // such as "3" rather than "03", for today to be found. This is set
                            // after the slash background, so today's cell gets the accent colour
                            // even when it has no lectures.
                            cellViewHolder.calBlockRl.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
                        }

                        /* 데이터를 가진 grid item cell 만 click listener 달기 */
                        cellViewHolder.calBlockRl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mListener != null) {
                                    // The item and position were captured at bind time, so the
                                    // tapped cell reports exactly what it displayed.
                                    mListener.onCellClicked(calendarGridItem, position);
                                }
                            }
                        });
                    } else {
                        // 날짜가 없는 칸들은 GONE 처리
                        cellViewHolder.calBlockRl.setVisibility(View.GONE);
                    }

                    // 공휴일 표시는 항상 GONE 처리
                    cellViewHolder.calHolidayIndicator.setVisibility(View.GONE);
                }
                break;
            case CALENDAR_CELL_TYPE_LABEL:
                if (mItems.get(position) instanceof CalendarLabelGridItem && holder instanceof CalendarLabelViewHolder) {
                    CalendarLabelGridItem calLabelItem = (CalendarLabelGridItem) mItems.get(position);
                    CalendarLabelViewHolder labelViewHolder = (CalendarLabelViewHolder) holder;

                    // An empty or null weekday string leaves the layout's default label text.
                    if (!TextUtils.isEmpty(calLabelItem.dayOfWeekStr)) labelViewHolder.calLabelTv.setText(calLabelItem.dayOfWeekStr);
                }
                break;
            default:
                break;
        }
    }

    private View makeConvertView(int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with a null parent means the layout parameters declared on the XML root are
        // not applied.
        return inflater.inflate(getLayoutId(position), null);
    }

    /**
     * position 으로 item type을 결정하고 해당 item type에 해당하는 layout id를 return 한다
     * @param position
     * @return
     */
    private int getLayoutId(int position) {
        int layoutId = 0;
        switch (getItemViewType(position)) {
            case CALENDAR_CELL_TYPE_ROW:
                layoutId = R.layout.calendar_cell;
                break;
            case CALENDAR_CELL_TYPE_LABEL:
                layoutId = R.layout.calendar_label_cell;
                break;
            default:
                break;
        }
        return layoutId;
    }

    /**
     * @param convertView - cell layout view
     * @param position - cell index
     * @return ViewHolder
     */
    private ViewHolder makeViewHolder(View convertView, int position) {
        ViewHolder viewHolder;
        switch (getItemViewType(position)) {
            case CALENDAR_CELL_TYPE_ROW:
                viewHolder = new CalendarCellViewHolder();
                if (mItems.get(position) == null) {
                    ULog.e("수신된 데이터가 없습니다!");
                    return viewHolder;
                }
                ((CalendarCellViewHolder)viewHolder).calBlockRl = (RelativeLayout) convertView.findViewById(R.id.cal_block_rl);
                ((CalendarCellViewHolder)viewHolder).calStatTv = (TextView) convertView.findViewById(R.id.cal_attend_stat_tv);
                ((CalendarCellViewHolder)viewHolder).calDayTv = (TextView) convertView.findViewById(R.id.cal_day_tv);
                ((CalendarCellViewHolder)viewHolder).calHolidayIndicator = convertView.findViewById(R.id.cal_holiday_indicator_view);
                break;
            case CALENDAR_CELL_TYPE_LABEL:
                viewHolder = new CalendarLabelViewHolder();
                if (mItems.get(position) == null) {
                    ULog.e("수신된 데이터가 없습니다!");
                    return viewHolder;
                }
                ((CalendarLabelViewHolder)viewHolder).calLabelTv = (TextView) convertView.findViewById(R.id.cal_label_tv);
                break;
            default:
                // Unknown types get the empty base holder, which setData's default branch leaves
                // alone.
                viewHolder = new ViewHolder();
        }
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }
}
