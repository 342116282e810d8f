/*
 * Month-grid date picker that returns the tapped day to the caller. initControls splits the
 * KEY_SELECT_DATE extra, a hyphen-separated year-month-day string, into year_c, month_c and day_c,
 * and sets calendar to that date. From then on, calendar tracks the month on show. Buttons and
 * horizontal flings move calendar by a month or back to today; each move builds a new
 * CalendarPickerAdapter and redraws the title from it. A tap on an accepted grid cell writes
 * year-month-day into the launching Intent with RESULT_OK and finishes, while Back finishes with
 * no result.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.CalendarPickerAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Des：日历选择器
 */
public class CalendarPicker extends BaseActivity implements GestureDetector.OnGestureListener {
    public static final String KEY_SELECT_DATE = "SelectDate";

    /**
     * Latest created instance, used as Context, as the gesture listener and to finish.
     */
    public static CalendarPicker instance;

    private Intent lastIntent;

    private GestureDetector gestureDetector = null;
    private CalendarPickerAdapter calV = null;
    private GridView gridView = null;
    private TextView topText = null;

    private int year_c = 0;
    private int month_c = 0;
    /**
     * day_c is handed to every new adapter; month moves keep it and only today() changes it.
     */
    private int day_c = 0;

    private String selectDate = "";
    private Calendar calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_picker);
        instance = this;
        initControls();
    }

    private void initControls() {
        lastIntent = this.getIntent();
        // Must be present and hyphen-separated, since the split below reads three parts from it.
        selectDate = lastIntent.getStringExtra(KEY_SELECT_DATE);

        // Parsing with this pattern also accepts zero-padded months and days, because the letter
        // count does not limit numeric input here.
        SimpleDateFormat sdf_s = new SimpleDateFormat("yyyy-M-d");
        year_c = Integer.parseInt(selectDate.split("-")[0]);
        month_c = Integer.parseInt(selectDate.split("-")[1]);
        day_c = Integer.parseInt(selectDate.split("-")[2]);

        Date date = null;
        try {
            date = sdf_s.parse(selectDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Must run before the adapter is set, since it is what assigns gridView.
        addGridView();
        // This activity is the listener, so onFling below receives the flings the detector finds.
        gestureDetector = new GestureDetector(instance);

        topText = (TextView) findViewById(R.id.tvYearMonth);//显示年月

        findViewById(R.id.btnToday).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                today();
            }
        });
        findViewById(R.id.btnPrevMonth).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                prevMonth();
            }
        });
        findViewById(R.id.btnNextMonth).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                nextMonth();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // calV must exist before addTextToTopTextView, which reads the shown year and month from
        // it.
        calV = new CalendarPickerAdapter(instance, this.getResources(), year_c, month_c, day_c);
        gridView.setAdapter(calV);

        addTextToTopTextView(topText);
    }//end initControls


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The threshold is 120 pixels of horizontal travel. From x 500 to x 300 the difference is
        // 200, a leftward swipe, so the next month shows; 300 to 500 gives -200 and the previous
        // month.
        if (e1.getX() - e2.getX() > 120) {//------滑向左边---next
            nextMonth();
            return true;
        } else if (e1.getX() - e2.getX() < -120) {//------滑向右边---prev
            prevMonth();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    // 设置上个月
    protected void prevMonth() {
        // Calendar carries the year over: stepping back from the first month lands on month 12 of
        // the year before.
        calendar.add(Calendar.MONTH, -1);

        year_c = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 before it goes to the adapter.
        month_c = calendar.get(Calendar.MONTH) + 1;

        calV = new CalendarPickerAdapter(instance, this.getResources(), year_c, month_c, day_c);
        gridView.setAdapter(calV);
        addTextToTopTextView(topText);
    }

    // 设置下一个月
    protected void nextMonth() {
        calendar.add(Calendar.MONTH, 1);

        year_c = calendar.get(Calendar.YEAR);
        month_c = calendar.get(Calendar.MONTH) + 1;

        calV = new CalendarPickerAdapter(instance, this.getResources(), year_c, month_c, day_c);
        gridView.setAdapter(calV);
        addTextToTopTextView(topText);
    }

    // 今天
    private void today() {
        // Unlike the month moves, this also resets day_c to today's day.
        calendar.setTime(new Date());

        year_c = calendar.get(Calendar.YEAR);
        month_c = calendar.get(Calendar.MONTH) + 1;
        day_c = calendar.get(Calendar.DAY_OF_MONTH);

        calV = new CalendarPickerAdapter(instance, this.getResources(), year_c, month_c, day_c);
        gridView.setAdapter(calV);
        addTextToTopTextView(topText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the grid reach the detector here; the grid forwards its own touches from
        // addGridView.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 更新顶部显示的年月
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        // The title is the year, 年, the month, 月 and a tab, taken from the adapter rather than
        // from calendar.
        textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");

        view.setText(textDate);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * 填充日历控件
     */
    private void addGridView() {
        gridView = (GridView) findViewById(R.id.gvCalender);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Forwards grid touches to the same detector, so swiping over the grid also
                // changes the month.
                return instance.gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    //点击上个月和下个月的日期时不进行选择
                    int iStartPosition = calV.getStartPositon();
                    int iEndPosition = calV.getEndPosition();
                    // With start 10 and end 40, positions 3 through 33 pass and taps on other
                    // cells are ignored.
                    if (iStartPosition <= position + 7 && position <= iEndPosition - 7) {
                        // Only the text before the first dot of the cell's date string is kept as
                        // the day.
                        String sDay = calV.getDateByClickItem(position).split("\\.")[0];
                        String Year = calV.getShowYear();
                        String Month = calV.getShowMonth();
                        // Built from the adapter's shown year and month, so it matches the month
                        // on screen rather than the starting date.
                        selectDate = Year + "-" + Month + "-" + sDay;
                        lastIntent.putExtra(KEY_SELECT_DATE, selectDate);//存入参数
                        setResult(RESULT_OK, lastIntent);
                        instance.finish();
                    }//end if
                }
            }
        });
    }//end addGridView

}//end CalendarPicker
