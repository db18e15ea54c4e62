/*
 * Splits the time between two millisecond instants into years, months, days, hours, minutes and
 * seconds, filling only the fields whose flag is set. Whole calendar months are counted first with
 * Calendar in the default time zone, and the start is moved forward by them. The rest is split in
 * fixed units of 86400, 3600 and 60 seconds.
 */
package cn.fenvinor.util;

import android.util.Log;

import java.util.Calendar;

public class CalendarUtils {

    private static final String TAG = "CalendarUtils";

    /**
     * @return [years, months, days, hours, minutes, seconds]
     */
    public static int[] countInterval(long startTime, long endTime, boolean splitYears,
                                      boolean splitMonths, boolean splitDays, boolean splitHours,
                                      boolean splitMinutes, boolean splitSeconds) {

        int[] outInterval = new int[]{0, 0, 0, 0, 0, 0};

        // An empty or reversed range gives all zeros.
        if (startTime >= endTime) {
            return outInterval;
        }

        if (splitYears || splitMonths) {
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startTime);
            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(endTime);
            int yearInterval = endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
            int monthInterval = endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH);
            int months = monthInterval + yearInterval * 12;
            // A month counts only once the end has reached the start's day and time of day: Jan 10
            // 12:00 to Mar 5 gives 2, lowered to 1, and the start moves to Feb 10 12:00.
            if (months > 0
                    && (startDate.get(Calendar.DAY_OF_MONTH) > endDate.get(Calendar.DAY_OF_MONTH)
                    || (startDate.get(Calendar.DAY_OF_MONTH) == endDate.get(Calendar.DAY_OF_MONTH)
                    && getSecondsOfDay(startDate) > getSecondsOfDay(endDate)))) {
                --months;
            }
            if (months > 0) {
                startDate.add(Calendar.MONTH, months);
                startTime = startDate.getTimeInMillis();
                // With splitYears, 14 months give 1 year and 2 months; without splitMonths those 2
                // months land in neither field, since startTime has already passed them. Without
                // splitYears, all 14 go to months.
                if (splitYears) {
                    outInterval[0] = months / 12;
                    months %= 12;
                }
                if (splitMonths) {
                    outInterval[1] = months;
                }
            }
        }

        int seconds = (int) ((endTime - startTime) / 1000);
        if (seconds < 0) {
            Log.d(TAG, "error time interval in seconds: " + seconds);
            return outInterval;
        }

        if (splitDays) {
            outInterval[2] = seconds / 86400;
            seconds %= 86400;
        }
        if (splitHours) {
            outInterval[3] = seconds / 3600;
            seconds %= 3600;
        }
        if (splitMinutes) {
            outInterval[4] = seconds / 60;
            seconds %= 60;
        }
        if (splitSeconds) {
            outInterval[5] = seconds;
        } else if (seconds > 0) {
            // Leftover seconds with splitSeconds off round up the smallest unit in use: 90 seconds
            // with only minutes gives 2.
            if (splitMinutes) {
                ++outInterval[4];
            } else if (splitHours) {
                ++outInterval[3];
            } else if (splitDays) {
                ++outInterval[2];
            }
        }

        return outInterval;
    }

    public static int getSecondsOfDay(Calendar date) {
        // Seconds since midnight, 13:05:07 giving 47107.
        return (date.get(Calendar.HOUR_OF_DAY) * 60 + date.get(Calendar.MINUTE)) * 60 + date.get(Calendar.SECOND);
    }
}
