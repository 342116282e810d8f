/*
 * Builds the 42 day cells of one month's grid once, in the constructor, and renders them on
 * demand. The constructor asks SpecialCalendar for the month's length, its first weekday and the
 * previous month's length, and fills dayNumber with "day.flag" strings covering trailing days of
 * the previous month, the month itself and leading days of the next. getView splits each cell,
 * greys out other-month days and highlights the current-month day equal to mDay. The position
 * helpers let the caller map a tap in a grid that has a 7-cell weekday header above these cells.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.SpecialCalendar;

/**
 * 日历选择器的月视图：6行7列共42格，周日在前。格子内容为"日.标记"，标记1为本月、0为上月或下月。
 * getStartPositon/getEndPosition 按"7格星期表头 + 42格"的位置计数，所以本月第一天的格子位置为
 * getStartPositon() - 7。
 */
public class CalendarPickerAdapter extends BaseAdapter {
    private Context mContext;
    private Resources mResources;
    private ViewHolder viewHolder;
    private int mYear;
    private int mMonth;
    //选中的日
    private int mDay;
    //本月第一天是星期几(0为星期日)
    private int dayOfWeek;
    private int daysOfMonth;
    /**
     * Six weeks of seven days, enough for any month whatever weekday it starts on.
     */
    private String[] dayNumber = new String[42];

    static class ViewHolder {
        TextView tvDay;
    }

    public CalendarPickerAdapter(Context context, Resources resources, int year, int month, int day) {
        this.mContext = context;
        this.mResources = resources;
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;

        SpecialCalendar sc = new SpecialCalendar();
        // Month is 1-based here, as the month == 1 check for January below shows.
        daysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(year), month);
        dayOfWeek = sc.getWeekdayOfMonth(year, month);
        // 上个月的天数，一月的上个月是上一年的十二月
        int lastDaysOfMonth = month == 1 ? sc.getDaysOfMonth(sc.isLeapYear(year - 1), 12)
                : sc.getDaysOfMonth(sc.isLeapYear(year), month - 1);

        for (int i = 0; i < dayNumber.length; i++) {
            if (i < dayOfWeek) {
                // Fills the cells before the first day with the end of the previous month: first
                // day on Wednesday (3) after a 30-day month gives 28, 29, 30.
                dayNumber[i] = (lastDaysOfMonth - dayOfWeek + 1 + i) + ".0";
            } else if (i < dayOfWeek + daysOfMonth) {
                // The first day of the month lands at index dayOfWeek: with dayOfWeek 3, cell 3 is
                // "1.1".
                dayNumber[i] = (i - dayOfWeek + 1) + ".1";
            } else {
                // Restarts at 1 for the next month: with dayOfWeek 3 and 31 days, cell 34 is
                // "1.0".
                dayNumber[i] = (i - dayOfWeek - daysOfMonth + 1) + ".0";
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // viewHolder is a shared field that only holds the holder of the row being bound in
            // this call.
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.calendar_picker_adapter_item, null);
            viewHolder.tvDay = (TextView) view.findViewById(R.id.tvDay);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The dot is escaped because split takes a regex; cell[0] is the day number and cell[1]
        // the month flag.
        String[] cell = dayNumber[position].split("\\.");
        viewHolder.tvDay.setText(cell[0]);
        if (cell[1].equals("1")) {
            // Only current-month cells are compared with mDay, so a 15 from the previous month is
            // not highlighted when day 15 is selected.
            if (Integer.parseInt(cell[0]) == mDay) {
                //选中的日期
                viewHolder.tvDay.setBackground(ContextCompat.getDrawable(mContext, R.drawable.layout_round_bg_blue));
                viewHolder.tvDay.setTextColor(Color.WHITE);
            } else {
                // Every branch sets both background and text colour, since a recycled view keeps
                // whatever styling its previous cell had.
                viewHolder.tvDay.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.tvDay.setTextColor(mResources.getColor(R.color.text_333, null));
            }
        } else {
            //上个月和下个月的日期
            viewHolder.tvDay.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.tvDay.setTextColor(mResources.getColor(R.color.text_999, null));
        }
        return view;
    }

    /**
     * 点击的格子内容，如"15.1"
     */
    public String getDateByClickItem(int position) {
        return dayNumber[position];
    }

    /**
     * 本月第一天的位置(含7格星期表头)
     */
    public int getStartPositon() {
        // With dayOfWeek 3 this returns 10, i.e. cell index 3 plus the 7 header cells.
        return dayOfWeek + 7;
    }

    /**
     * 本月最后一天的位置(含7格星期表头)
     */
    public int getEndPosition() {
        // With dayOfWeek 3 and 31 days this returns 40, i.e. cell 33, which holds "31.1", plus 7.
        return dayOfWeek + daysOfMonth + 7 - 1;
    }

    public String getShowYear() {
        return String.valueOf(mYear);
    }

    public String getShowMonth() {
        return String.valueOf(mMonth);
    }

    @Override
    public int getCount() {
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
