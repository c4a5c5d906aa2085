/*
 * Builds five labels from the given date: the string for today, then the next four weekday names
 * from an array indexed by DAY_OF_WEEK - 1, so Sunday must come first. From a Friday it gives
 * today, Saturday, then wraps to Sunday, Monday and Tuesday.
 */
package com.zenrinor.launcher.leftscreen.info;

import android.content.Context;

import com.zenrinor.theme.clash_of_kings.R;

import java.util.Calendar;
import java.util.Date;

public class DateLabels {
    public static String[] getWeekdays(Date date,Context context){
        String[] weekdayNames = context.getResources().getStringArray(R.array.left_screen_weather_weekdays);
        String[] dates = new String[5];

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        dates[0] = context.getResources().getString(R.string.today);
        dayOfWeek += 1 ;
        for (int i = 1; i < dates.length; i++,dayOfWeek++) {
            if (dayOfWeek > Calendar.SATURDAY){
                dayOfWeek = Calendar.SUNDAY ;
            }
            dates[i] = weekdayNames[dayOfWeek - 1] ;
        }
        return dates ;
    }
}
