/*
 * Calendar helpers: leap-year test, days in a month, and the weekday of a month's first day.
 * getDaysOfMonth and getWeekdayOfMonth store their results in fields before returning them, so an
 * instance keeps its last result.
 */
package com.dratenex.ygsj.utils;

import java.util.Calendar;

/**
 * 获取闰年状态，指定年月份天数等信息
 */
public class SpecialCalendar {
    private int daysOfMonth = 0; // 某月的天数
    private int dayOfWeek = 0; // 具体某一天是星期几

    // 判断是否是闰年的方法
    public boolean isLeapYear(int year){
        // Century years are leap only when divisible by 400: 2000 is leap, 1900 falls through to
        // false; other years are leap when divisible by 4, e.g. 2024.
        if (year % 100 == 0 && year % 400 == 0){
            return true;
        }else if (year % 100 != 0 && year % 4 == 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * month is 1-based; for a month outside 1–12 no case matches and the previous call's value (0
     * initially) is returned.
     */
    public int getDaysOfMonth(boolean isLeapYear, int month){
        switch (month){
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                if (isLeapYear){
                    daysOfMonth = 29;
                }else {
                    daysOfMonth = 28;
                }
                break;
        }
        return daysOfMonth;
    }

    /**
     * month is 1-based; returns 0 for Sunday through 6 for Saturday, since Calendar.DAY_OF_WEEK
     * runs 1–7 starting Sunday.
     */
    public int getWeekdayOfMonth(int year, int month){
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);// 计算该月第一天的星期
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return dayOfWeek;
    }
}
