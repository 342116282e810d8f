/*
 * Turns a message timestamp into a display label relative to "now", which comes from the JCore
 * report time rather than the device clock. getTime gives a short label: period of day plus time
 * for today, "yesterday", a weekday name for earlier days of the current week, month and day
 * within the year, or a full pattern otherwise. getDetailTime gives a longer label that always
 * adds a period-of-day word and time. All patterns and words come from string resources, and the
 * hour is parsed from the first two characters of the formatted hours string.
 */
package com.dratenex.ygsj.utils;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;

import com.dratenex.ygsj.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 格式化聊天消息的时间
 */
public class TimeFormat {

    private Context mContext;
    private long mTimeStamp;

    public TimeFormat(Context context, long timeStamp) {
        mContext = context;
        mTimeStamp = timeStamp;
    }

    /**
     * Compares calendar day fields in the default time zone, ignoring time of day.
     */
    private static boolean sameDay(Date a, Date b) {
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDate() == b.getDate();
    }

    public String getTime(){
        // The report time is multiplied by 1000 to get the milliseconds Date expects.
        Date currentDate = new Date(JCoreInterface.getReportTime()*1000L);
        Date date = new Date(mTimeStamp);

        SimpleDateFormat sdfHours = new SimpleDateFormat(mContext.getString(R.string.im_time_format_hours), Locale.CHINA);
        SimpleDateFormat sdfAccuracy = new SimpleDateFormat(mContext.getString(R.string.im_time_format_accuracy), Locale.CHINA);

        String strTimeHours = sdfHours.format(mTimeStamp);

        int h = 0;
        try{
            // Assumes the hours pattern starts with a two-digit hour; on any parse failure h stays
            // 0 and the label falls into the before-dawn bucket.
            h = Integer.parseInt(strTimeHours.substring(0,2));
        }catch (Exception e){

        }

        if (sameDay(currentDate, date)){ //日期相同，即今天
            // Buckets by hour: 0–5 before dawn, 6–11 morning, 12–17 afternoon, 18–23 night.
            if (h < 6){ //凌晨
                return mContext.getString(R.string.im_before_dawn) + " " + strTimeHours;
            }else if (h < 12){ //上午
                return mContext.getString(R.string.im_morning) + " " + strTimeHours;
            }else if (h < 18){ //下午
                return mContext.getString(R.string.im_afternoon) + " " + strTimeHours;
            }else { //晚上
                return mContext.getString(R.string.im_night) + " " + strTimeHours;
            }
        }else if (sameDay(new Date(currentDate.getYear(), currentDate.getMonth(), currentDate.getDate() - 1), date)){ //日期相差1，即昨天
            return mContext.getString(R.string.im_yesterday);
        }else if (currentDate.getDay() - date.getDay() > 0 && !date.before(new Date(currentDate.getYear(), currentDate.getMonth(), currentDate.getDate() - currentDate.getDay()))){ //星期数比当前小，显示星期几
            switch (date.getDay()){
                case 1:
                    return mContext.getString(R.string.im_monday);
                case 2:
                    return mContext.getString(R.string.im_tuesday);
                case 3:
                    return mContext.getString(R.string.im_wednesday);
                case 4:
                    return mContext.getString(R.string.im_thursday);
                case 5:
                    return mContext.getString(R.string.im_friday);
                case 6:
                    return mContext.getString(R.string.im_saturday);
                // getDay() 0 is Sunday; it reaches here only when the message is this week's
                // Sunday.
                default:
                    return mContext.getString(R.string.im_sunday);
            }
        }else {
            if (currentDate.getYear() == date.getYear()){ //相同年份
                // getMonth() is 0-based, hence the +1; e.g. July 5 becomes 7, the month word, 5,
                // the day word.
                return (date.getMonth() + 1) + mContext.getString(R.string.im_month) + date.getDate() + mContext.getString(R.string.im_day);
            }else { //不同年份
                return sdfAccuracy.format(mTimeStamp);
            }
        }
    }

    public String getDetailTime(){
        Date currentDate = new Date(JCoreInterface.getReportTime()*1000L);
        Date date = new Date(mTimeStamp);

        SimpleDateFormat sdfHours = new SimpleDateFormat(mContext.getString(R.string.im_time_format_hours), Locale.CHINA);
        SimpleDateFormat sdfYearMonthDay = new SimpleDateFormat(mContext.getString(R.string.im_time_format_year_month_day), Locale.CHINA);

        String strTimeHours = sdfHours.format(mTimeStamp);
        String strYearMonthDay = sdfYearMonthDay.format(mTimeStamp);

        // No try/catch here, unlike getTime, so an unparsable hour throws NumberFormatException to
        // the caller.
        int h = Integer.parseInt(strTimeHours.substring(0,2));

        if (sameDay(currentDate, date)){ //今天
            if (h < 6){ //凌晨
                // Unlike getTime, the period word and time are joined without a space.
                return mContext.getString(R.string.im_before_dawn) + strTimeHours;
            }else if (h < 12){ //上午
                return mContext.getString(R.string.im_morning) + strTimeHours;
            }else if (h < 18){ //下午
                return mContext.getString(R.string.im_afternoon) + strTimeHours;
            }else { //晚上
                return mContext.getString(R.string.im_night) + strTimeHours;
            }
        }else if (sameDay(new Date(currentDate.getYear(), currentDate.getMonth(), currentDate.getDate() - 1), date)){ //日期相差1，即昨天
            if (h < 6){ //凌晨
                return mContext.getString(R.string.im_yesterday) + " " + mContext.getString(R.string.im_before_dawn) + strTimeHours;
            }else if (h < 12){ //上午
                return mContext.getString(R.string.im_yesterday) + " " + mContext.getString(R.string.im_morning) + strTimeHours;
            }else if (h < 18){ //下午
                return mContext.getString(R.string.im_yesterday) + " " + mContext.getString(R.string.im_afternoon) + strTimeHours;
            }else { //晚上
                return mContext.getString(R.string.im_yesterday) + " " + mContext.getString(R.string.im_night) + strTimeHours;
            }
        }else { //其他日期
            if (currentDate.getYear() == date.getYear()){ //同年
                if (h < 6){ //凌晨
                    return (date.getMonth() + 1) + mContext.getString(R.string.im_month) + date.getDate() + mContext.getString(R.string.im_day) + " " + mContext.getString(R.string.im_before_dawn) + strTimeHours;
                }else if (h < 12){ //上午
                    return (date.getMonth() + 1) + mContext.getString(R.string.im_month) + date.getDate() + mContext.getString(R.string.im_day) + " " + mContext.getString(R.string.im_morning) + strTimeHours;
                }else if (h < 18){ //下午
                    return (date.getMonth() + 1) + mContext.getString(R.string.im_month) + date.getDate() + mContext.getString(R.string.im_day) + " " + mContext.getString(R.string.im_afternoon) + strTimeHours;
                }else { //晚上
                    return (date.getMonth() + 1) + mContext.getString(R.string.im_month) + date.getDate() + mContext.getString(R.string.im_day) + " " + mContext.getString(R.string.im_night) + strTimeHours;
                }
            }else { //非同年
                if (h < 6){ //凌晨
                    return strYearMonthDay + " " + mContext.getString(R.string.im_before_dawn) + strTimeHours;
                }else if (h < 12){ //上午
                    return strYearMonthDay + " " + mContext.getString(R.string.im_morning) + strTimeHours;
                }else if (h < 18){ //下午
                    return strYearMonthDay + " " + mContext.getString(R.string.im_afternoon) + strTimeHours;
                }else { //晚上
                    return strYearMonthDay + " " + mContext.getString(R.string.im_night) + strTimeHours;
                }
            }
        }
    }
}
