package kr.co.evvavel.sf9.utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Days from today to a concert date: 0 on the day, positive before it, negative after it.
 */
public class Dday {
    private static Dday instance;

    public static synchronized Dday getInstance() {
        if (instance == null) {
            instance = new Dday();
        }
        return instance;
    }

    /**
     * month is 1 to 12, as in the "YYYY-MM-DD" concert date.
     */
    public int caldate(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.set(year, month - 1, day, today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE),
                today.get(Calendar.SECOND));
        date.set(Calendar.MILLISECOND, today.get(Calendar.MILLISECOND));
        return (int) Math.round((date.getTimeInMillis() - today.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
    }
}
