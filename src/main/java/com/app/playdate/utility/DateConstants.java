/*
 * Formats dates for display and converts date text between patterns and time zones, mostly through
 * static helpers around SimpleDateFormat in the default locale. Server times are handled as UTC
 * text in GLOBAL_DATE_FORMAT: getDateFromUTC shifts them to device time before relative labels
 * such as today, yesterday, a weekday or "N hours ago" are chosen, and convertDateToUtc goes the
 * other way. getInstance must run before the instance methods getTimeDiffString and
 * getTimeDiffInDay, because it loads their label strings from resources into static fields.
 * Several helpers catch parse errors and return "" or null instead of throwing.
 */
package com.app.playdate.utility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.DatePicker;

import com.app.playdate.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateConstants extends DateUtils {

    private static Context mCtx;
    private static DateConstants instance;

    /**
     * Loaded only by the first getInstance call, so later calls with another context keep the
     * first context's strings.
     */
    private static String mTimestampLabelYesterday;
    private static String mTimestampLabelToday;
    private static String mTimestampLabelJustNow;
    private static String mTimestampLabelMinutesAgo;
    private static String mTimestampLabelHoursAgo;
    private static String mTimestampLabelHourAgo;

    public static final long millisInADay = DateUtils.DAY_IN_MILLIS;

    public static final String CHAT_DISPLAY_TIME_FORMAT = "hh:mm a";
    public static final String CHAT_DISPLAY_DATE_FORMAT = "dd MMMM";

    public static final String DISPLAY_FULL_DATE_FORMAT = "MM/dd/yyyy";
    public static final String DISPLAY_MONTH_DATE_FORMAT = "MM/dd/yyyy";

    public static final String GLOBAL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String ONLY_DATE_FORMAT = "yyyy-MM-dd";
    public static final String GLOBAL_DATE_FORMAT_1 = "dd-MM-yyyy HH:mm:ss";

    /**
     * Built once when the class loads, in that moment's default locale. The array leaves index 0
     * empty and puts Sunday at index 1, so it is indexed directly by Calendar.DAY_OF_WEEK.
     */
    public static String[] weekdays = new DateFormatSymbols().getWeekdays();

    public static DateConstants getInstance(Context context) {
        mCtx = context;
        if (instance == null) {
            instance = new DateConstants();
            mTimestampLabelYesterday = context.getResources().getString(R.string.WidgetProvider_timestamp_yesterday);
            mTimestampLabelToday = context.getResources().getString(R.string.WidgetProvider_timestamp_today);
            mTimestampLabelJustNow = context.getResources().getString(R.string.WidgetProvider_timestamp_just_now);
            mTimestampLabelMinutesAgo = context.getResources().getString(R.string.WidgetProvider_timestamp_minutes_ago);
            mTimestampLabelHoursAgo = context.getResources().getString(R.string.WidgetProvider_timestamp_hours_ago);
            mTimestampLabelHourAgo = context.getResources().getString(R.string.WidgetProvider_timestamp_hour_ago);
        }
        return instance;
    }

    /**
     * dateline is UTC text in GLOBAL_DATE_FORMAT, and todate is the pattern used to parse it after
     * the shift to local time, so todate must accept GLOBAL_DATE_FORMAT text. getInstance must
     * have run first so the today and yesterday labels are loaded.
     */
    public String getTimeDiffString(String dateline, String todate) {

        if (dateline == null) {
            return "";
        }
        // If parsing fails, getDateFromUTC returns "", the overload below turns that into null,
        // and the method returns "".
        dateline = getDateFromUTC(dateline, GLOBAL_DATE_FORMAT);

        SimpleDateFormat df = new SimpleDateFormat(todate, Locale.getDefault());
        Date date = getDateFromString(dateline, df);
        if (date == null) {
            return "";
        }

        long millis = date.getTime();
        Calendar calendar = Calendar.getInstance();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(millis);
        long diffms = calendar.getTimeInMillis() - dateCalendar.getTimeInMillis();

        long diffhours = diffms / (60 * 60 * 1000);
        long diffminutes = diffms / (60 * 1000);
        long diffsec = diffms / (1000);

        // This isToday(long) is inherited from DateUtils and checks against the device's current
        // day. It is not the no-argument isToday declared further down.
        boolean istoday = isToday(millis);
        boolean isyesterday = isYesterday(millis);

        boolean isthisyear = checkIsThisYear(millis);

        String date_time;

        if (istoday) {
            // The local time of day is formatted as hh:mm a, so a local 14:30:00 gives "02:30 PM",
            // which is passed into the today label as its format argument.
            date_time = convertDateBetweenTwoFormat(dateline, GLOBAL_DATE_FORMAT, CHAT_DISPLAY_TIME_FORMAT);
            date_time = String.format(mTimestampLabelToday, date_time);
        } else if (isyesterday) {
            convertDateBetweenTwoFormat(dateline, GLOBAL_DATE_FORMAT, CHAT_DISPLAY_TIME_FORMAT);
            date_time = mTimestampLabelYesterday;
        } else if (isthisyear) {
            date_time = convertDateBetweenTwoFormat(dateline, GLOBAL_DATE_FORMAT, DISPLAY_MONTH_DATE_FORMAT);
        } else {
            date_time = convertDateBetweenTwoFormat(dateline, GLOBAL_DATE_FORMAT,
                    DISPLAY_FULL_DATE_FORMAT);
        }
        return date_time;
    }

    /**
     * Compares calendar years in the default time zone, so for a moment near midnight at a year
     * boundary the result depends on that zone.
     */
    public static boolean checkIsThisYear(long millis){

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(millis);

        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == (dateCalendar.get(Calendar.YEAR));
    }

    /**
     * Unlike getTimeDiffString, dateString is parsed as it is with format, with no shift from UTC.
     * Today and yesterday give the loaded labels, a date less than six days old gives its weekday
     * name, and older dates give customDateString output.
     */
    public String getTimeDiffInDay(String dateString, String format) {

        if (dateString == null) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = Utility.getDateFromString(dateString, sdf);

        if (date == null) {
            return "";
        }

        long millis = date.getTime();
        Calendar calendar = Calendar.getInstance();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(millis);
        long diffms = calendar.getTimeInMillis() - dateCalendar.getTimeInMillis();

        boolean istoday = isToday(millis);
        boolean isyesterday = isYesterday(millis);

        String date_time;

        if (istoday) {
            date_time = mTimestampLabelToday;
        } else if (isyesterday) {
            date_time = mTimestampLabelYesterday;
        } else if (diffms < 6 * 24 * 60 * 60 * 1000) {
            date_time = weekdays[dateCalendar.get(Calendar.DAY_OF_WEEK)];
        } else {
            date_time = customDateString(dateString, sdf);
        }

        return date_time;

    }

    /**
     * Subtracting one calendar day lets Calendar roll the year back, so on the first day of a year
     * the last day of the previous year still counts. Checking the year as well keeps the same
     * day-of-year in another year from matching.
     */
    public static boolean isYesterday(long date) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(date);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        return yesterday.get(Calendar.YEAR) == (dateCalendar.get(Calendar.YEAR))
                && yesterday.get(Calendar.DAY_OF_YEAR) == (dateCalendar
                .get(Calendar.DAY_OF_YEAR));
    }

    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    public String customDateString(String dateString, SimpleDateFormat sdf) {
        Date date = Utility.getDateFromString(dateString, sdf);

        sdf = new SimpleDateFormat("MMM d");
        String dateTime = sdf.format(date);
        return dateTime.substring(0, 1).toUpperCase() + dateTime.substring(1);

    }

    public static String getCurrentDateInUtc(String dateformat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateformat, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * If strDate does not parse with sourceDateFormat, the stack trace is printed and strDate is
     * returned unchanged.
     */
    public static String convertDateBetweenTwoFormat(String strDate,
                                                     String sourceDateFormat, String targetDateFormat) {
        SimpleDateFormat sourceFormatter = new SimpleDateFormat(sourceDateFormat, Locale.getDefault());
        SimpleDateFormat targetFormatter = new SimpleDateFormat(targetDateFormat, Locale.getDefault());
        try {
            strDate = targetFormatter.format(sourceFormatter.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Returns null when parsing fails. The pattern is read in the default locale and time zone.
     */
    public static Date getDateFromString(String stringDate, String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;

    }

    /**
     * Null or empty input returns null without parsing. Any exception from parse is logged and
     * also yields null, so a null check covers every failure.
     */
    public static Date getDateFromString(String stringDate, SimpleDateFormat formatter) {
        Date date = null;
        if (stringDate == null || stringDate.equals("")) {
            return date;
        }

        try {
            date = formatter.parse(stringDate);
        } catch (Exception e) {
            Log.e("getDateFromString", "Date exception");
            date = null;
        }
        return date;
    }

    public static String getDateInString(Date date, String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String strDate = "";
        try {
            strDate = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strDate;
    }

    /**
     * Returns true only when strEnd is strictly later than strStart. Equal times, or either string
     * failing to parse, give false.
     */
    public static Boolean getTimeDifference(final String strStart, final String strEnd, final String dateFormat) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            Date dateStart = null;
            Date dateEnd = null;
            try {
                dateStart = sdf.parse(strStart);
                dateEnd = sdf.parse(strEnd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dateEnd != null && dateStart != null) {
                return dateEnd.compareTo(dateStart) > 0;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean isToday() {
        return false;
    }

    /**
     * setMinDate exists only from API 11 onward, so on older devices the picker is left unchanged;
     * setMaximumDate below follows the same rule.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setMinimumdate(DatePicker datePicker, long date) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setMinDate(date);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setMaximumDate(DatePicker datePicker, long date) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setMaxDate(date);
        }
    }

    /**
     * stringDate is UTC text in GLOBAL_DATE_FORMAT. It is shifted to local time, then parsed with
     * dateFormat. A time in the future gives a negative elapsed value and so shows "Just now".
     * Empty or unparseable input gives "".
     */
    public static String getLastSeen(final String stringDate, final String dateFormat) {
        String formattedDate = "";
        int elapsedTime = 0;
        Date lastSeenDate = getDateFromString(getDateFromUTC(stringDate, GLOBAL_DATE_FORMAT), new SimpleDateFormat(dateFormat, Locale.getDefault()));
        if (lastSeenDate == null) {
            return formattedDate;
        }
        Date currentDate = Calendar.getInstance().getTime();
        elapsedTime = (int) ((currentDate.getTime() - lastSeenDate.getTime()) / 1000);
        // Minutes as a fraction, so 150 seconds gives 2.5, which passes the earlier second checks
        // and shows "2 minutes ago".
        double elapsedTiminMin = elapsedTime / 60.0f;
        if (elapsedTime < 5) {
            formattedDate = "Just now";
        } else if (elapsedTime < 60) {
            formattedDate = elapsedTime + " seconds ago";
        } else if (elapsedTime < 120) {
            formattedDate = "A minute ago";
        } else if (elapsedTiminMin < 60) {
            // minutes
            formattedDate = (int) elapsedTiminMin + " minutes ago";
        } else if (elapsedTiminMin < 120) {
            formattedDate = "An hour ago";
        } else if (elapsedTiminMin < 24 * 60) { // < 1 day
            formattedDate = (int) (elapsedTiminMin / 60) + " hours ago";
        } else if (elapsedTiminMin < 48 * 60) { // < 2 day
            // Between 24 and 48 hours the label depends on the calendar day, not on the elapsed
            // time. At 02:00 local time, 30 hours back falls two calendar days earlier and shows
            // "2 days ago".
            boolean yesterday;
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(currentDate);
            cal1.add(Calendar.DATE, -1);
            cal2.setTime(lastSeenDate);
            yesterday = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
            if (yesterday) {
                formattedDate = "Yesterday";
            } else {
                formattedDate = "2 days ago";
            }
        } else if (elapsedTiminMin < 7 * 24 * 60) {
            // < 1 week
            formattedDate = (int) (elapsedTiminMin / (24 * 60)) + " days ago";
        } else if (elapsedTiminMin < 14 * 24 * 60) {
            // < 2 weeks
            formattedDate = "Last week";
        } else if (elapsedTiminMin < 31 * 24 * 60) {
            // < 1 month
            formattedDate = (int) (elapsedTiminMin / (7 * 24 * 60)) + " weeks ago";
        } else if (elapsedTiminMin < 61 * 24 * 60) {
            formattedDate = "Last month";
        } else if (elapsedTiminMin < 525960) {
            // Months are counted as 30 days and years as 365. Ninety days is 129,600 minutes, past
            // the last-month bound, and 129,600 / 43,200 = 3 gives "3 months ago".
            formattedDate = (int) (elapsedTiminMin / (30 * 24 * 60)) + " months ago";
        } else if (elapsedTiminMin < 731 * 24 * 60) {
            formattedDate = "Last year";
        } else {
            // The count truncates, so three and a half years shows "3 years ago".
            formattedDate = (int) (elapsedTiminMin / (365 * 24 * 60)) + " years ago";
        }
        return formattedDate;
    }

    /**
     * date must be yyyy-MM-dd. Any parse or other exception returns 0.
     */
    public static int calculateMyAge(String date) {
        try {
            final String OLD_FORMAT = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.getDefault());
            Date d = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Rebuilding the calendar from year, month and day drops the time of day. Months are
            // zero-based, but they are only compared with each other.
            Calendar dob = new GregorianCalendar(year, month, day);
            Calendar today = new GregorianCalendar();

            //get the year difference of today and day of birth
            int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

            //check if current month is greater than the month of birthday
            boolean extraYearRequired = dob.get(Calendar.MONTH) > today.get(Calendar.MONTH);

            //check if the current month and birth month is equal. Then check respective dates
            if (dob.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                //get the date of birth and date of today
                int dobDate = dob.get(Calendar.DAY_OF_MONTH);
                // This comparison overrides the month-based result. With a birthday on the 15th of
                // the current month and today the 10th, extraYearRequired becomes true and the age
                // is the year difference minus one. From the 15th on, it stays false.
                int todayDate = today.get(Calendar.DAY_OF_MONTH);

                //if the birth date is still ahead of today, one extra year is required
                extraYearRequired = dobDate > todayDate;
            }

            //if an extra year is required, just subtract 1 from age
            if (extraYearRequired)
                --age;

            // A birth date later than today would give a negative age, so it is clamped to 0.
            if (age < 0)
                age = 0;

            return age;

        } catch (Exception e) {

        }

        return 0;
    }

    /**
     * Rewrites year-first GLOBAL_DATE_FORMAT text as day-first GLOBAL_DATE_FORMAT_1 with the same
     * time of day. Both formatters use the default zone, so no time shift occurs.
     */
    public static String getDateFormat(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat(GLOBAL_DATE_FORMAT);
        Date oldDate = null;
        try {
            oldDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat newSDF = new SimpleDateFormat(GLOBAL_DATE_FORMAT_1);
        String stringOfDate = newSDF.format(oldDate);


        return stringOfDate;
    }


    /**
     * Parses dateString as UTC and formats the same instant in the device's default zone with the
     * same pattern. In a UTC+2 zone, 10:00:00 becomes 12:00:00. Returns "" when parsing fails.
     */
    public static String getDateFromUTC(String dateString, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        String strDate = "";
        try {
            Date oldDate = formatter.parse(dateString);
            formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
            formatter.setTimeZone(TimeZone.getDefault());
            strDate = formatter.format(oldDate);
            return strDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Gives a Date whose local fields read as the UTC wall-clock time of timestamp, because the
     * instant is written as UTC text and then read back as local time. In a UTC+2 zone, a
     * timestamp at 10:00 UTC returns a Date reading 10:00 locally, which is 08:00 UTC. Fields
     * absent from dateFormat are lost.
     */
    public static Date getDateFromUTCTimeStamp(long timestamp, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            String utcText =  formatter.format(new Date(timestamp));
            formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
            formatter.setTimeZone(TimeZone.getDefault());
            date = formatter.parse(utcText);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Reverses getDateFromUTC: dateString is parsed in the device zone and the same instant is
     * formatted in UTC, so in a UTC+2 zone 12:00:00 becomes 10:00:00. Returns "" when parsing
     * fails.
     */
    public static String convertDateToUtc(String dateString, String dateFormat) {
        String utcDateString = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
            SimpleDateFormat formatterUTC = new SimpleDateFormat(dateFormat, Locale.getDefault());
            formatterUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcDateString = formatterUTC.format(formatter.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return utcDateString;
    }

}
