/*
 * Formats times as text for display: relative labels for recent times, and fixed Chinese-locale
 * date patterns otherwise.
 */
package com.calrarex.pay.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 帖子、评论、加入时间：刚刚 / n分钟前 / n小时前 / 昨天 / 日期
     */
    public static String FormatForDownloadTime(long millis) {
        long gap = System.currentTimeMillis() - millis;
        // The gap is in milliseconds. For example, a gap of 150000 ms gives 2 with the minutes
        // label. A time in the future gives a negative gap, which falls into this first branch.
        if (gap < 60 * 1000L) {
            return "刚刚";
        } else if (gap < 60 * 60 * 1000L) {
            return gap / (60 * 1000L) + "分钟前";
        } else if (gap < 24 * 60 * 60 * 1000L) {
            return gap / (60 * 60 * 1000L) + "小时前";
        }
        // Reached only when the gap is at least 24 hours. If the time falls on yesterday's
        // calendar date, the yesterday label is used; otherwise the date is shown as yyyy-MM-dd.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * @param time 秒
     */
    public static String longToStrTime(long time) {
        // Multiplies by 1000 because the input is in seconds, so 1 becomes 1000 ms after the
        // epoch, shown in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000L));
    }
}
