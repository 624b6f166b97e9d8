/*
 * Static helpers that parse and format timestamps with SimpleDateFormat, plus delays built on
 * Handler and Timer. The main one, setTimetv, turns a UTC "yyyy-MM-dd'T'HH:mm:ssZ" string into a
 * relative Vietnamese label on a TextView. It compares getTimeNow with getTimeToString in epoch
 * seconds. For older items it reads day and month from the local "HH:mm dd/MM/yyyy" output of
 * convertDateUtcToString, and the weekday from getDay. autoReload keeps state across calls in the
 * static check_msg and timer fields.
 */
package com.renvevan.nsfeedback;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TimeUtils {
    /**
     * The first autoReload call sets this to true, and nothing in this class sets it back, so the
     * toast shows at most once unless other code resets it.
     */
    public static boolean check_msg = false;
    /**
     * Holds the Timer from the latest autoReload; each scheduled reload replaces it.
     */
    public static Timer timer = null;

    /**
     * Any exception in this method is swallowed and leaves the TextView unchanged. For example, an
     * unparseable string makes convertDateUtcToString return an empty result, and substring(6, 16)
     * then throws.
     */
    public static void setTimetv(TextView time_to_show_am, String timecallback) {
        try {

            long timeNow = getTimeNow();

            long timeToString = getTimeToString(timecallback);

            // Both values are in epoch seconds. A parse failure makes timeToString 0, so distance
            // equals the current time and control falls to the oldest-date branch.
            long distance = timeNow - timeToString;
            // Future timestamps also land here. A distance of -30 formats as "00:-30", whose first
            // part "00" gives the just-now label.
            if (distance < 3600) {
                // seconds;
                String time_res = secondsToString((int) distance);
                // The part before the colon is whole minutes: a distance of 125 formats as "02:05"
                // and shows as 2 minutes. Anything under 60 seconds has "00" there.
                String[] split = time_res.split(":");
                if (split[0].equals("00")) {
                    time_to_show_am.setText("vừa xong");
                } else {
                    time_to_show_am.setText(Integer.valueOf(split[0]) + " phút trước");
                }
                return;
            } else if (distance >= 3600 && distance < 24 * 60 * 60) {
                //hour;
                int time = (int) distance / 60;
                // The value is converted twice, so the first part becomes hours: 7200 seconds
                // gives 120 minutes, which formats as "02:00" and shows as 2.
                String time_res = secondsToString(time);
                String[] split = time_res.split(":");
                time_to_show_am.setText(Integer.valueOf(split[0]) + " giờ trước");
                return;
            } else if (distance >= 24 * 60 * 60) {
                // date month.
                String date = convertDateUtcToString(timecallback);
                // In the "HH:mm dd/MM/yyyy" result, characters 6 through 15 are dd/MM/yyyy, so the
                // split gives day, month and year. These fields are in the device's zone, not UTC.
                String[] split = date.substring(6, 16).split("/");
                // Between one and two days old shows the yesterday label and ignores the parsed
                // fields.
                if (distance < 48 * 60 * 60) {
                    time_to_show_am.setText("hôm qua");
                    return;
                } else if (distance < 30 * 24 * 60 * 60) {
                    // Calendar counts Sunday as 1, which has its own name rather than a number.
                    String day = getDay(timecallback);
                    // Integer.valueOf drops leading zeros, so a month of "03" prints as 3.
                    time_to_show_am.setText((day.equals("1") ? "Chủ nhật" : "Thứ " + day) + ", " + Integer.valueOf(split[0]) + " Thg " + Integer.valueOf(split[1]));
                    return;
                } else if (distance >= 30 * 24 * 60 * 60) {
                    // Thirty days or older adds the year, printed as the raw four-digit string.
                    time_to_show_am.setText(Integer.valueOf(split[0]) + " Thg" + Integer.valueOf(split[1]) + ", " + split[2]);
                    return;
                }
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Returns Calendar.DAY_OF_WEEK as text, from "1" for Sunday to "7" for Saturday, in the
     * default zone. An unparseable input reaches setTime as null, and setTime throws.
     */
    public static String getDay(String timecallback) {
        Calendar calendar = Calendar.getInstance();
        Date dateToString = getDateToString(timecallback);
        calendar.setTime(dateToString);
        return String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Needs a numeric offset after the seconds, such as +0000, and returns epoch seconds, or 0
     * when parsing fails.
     */
    public static long getTimeToString(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf.toLocalizedPattern();
        long timestamp = 0;

        try {
            Date date = sdf.parse(time);
            // Milliseconds are cut to whole seconds so the result can be subtracted from
            // getTimeNow.
            timestamp = date.getTime() / 1000;
        } catch (ParseException e) {
            // unparseable input yields 0
        }
        return timestamp;
    }

    /**
     * No zone is set, so the text is read in the device's default zone. The result is epoch
     * seconds, or 0 when parsing fails.
     */
    public static long convertTimeToString(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timestamp = 0;
        try {
            Date date = sdf.parse(time);
            timestamp = date.getTime() / 1000;
        } catch (ParseException e) {
            // unparseable input yields 0
        }
        return timestamp;
    }

    /**
     * With no date fields, parsing falls on the epoch's first day in UTC, so "01:00:00" yields
     * 3600.
     */
    public static long getTimeToStringHours(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf.toLocalizedPattern();
        long timestamp = 0;

        try {
            Date date = sdf.parse(time);
            timestamp = date.getTime() / 1000;
        } catch (ParseException e) {
            // unparseable input yields 0
        }
        return timestamp;
    }

    public static long getTimeNow() {
        Date currentDate = new Date(System.currentTimeMillis());
        return currentDate.getTime() / 1000;
    }

    /**
     * Splits the value into quotient and remainder by 60, both padded to two digits. The first
     * part has no cap: 4000 gives "66:40".
     */
    public static String secondsToString(int time) {
        return String.format("%02d:%02d", time / 60, time % 60);
    }

    /**
     * Converts the UTC string into the device's current zone as "HH:mm dd/MM/yyyy". On failure it
     * logs and returns an empty result.
     */
    public static String convertDateUtcToString(String dateGet) {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        String date = "";
        try {
            SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            parserSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
            parserSDF.toLocalizedPattern();

            Date d = parserSDF.parse(dateGet);
            SimpleDateFormat format = new SimpleDateFormat(
                    "HH:mm dd/MM/yyyy");
            format.setTimeZone(TimeZone.getTimeZone(tz.getID()));
            date = format.format(d);
        } catch (Exception e) {
            Log.e("convertDateUtcToString", "error" + e.getMessage());
        }
        return date;
    }

    /**
     * Uses the same layout that convertDateUtcToString writes, in the default zone.
     */
    public static String getDateNow() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        return sdf.format(cal.getTime());
    }

    /**
     * Returns null instead of throwing, so callers such as getDay and fomatDateStatic receive the
     * null.
     */
    public static Date getDateToString(String dateString) {
        SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        parserSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        parserSDF.toLocalizedPattern();

        Date d;
        try {
            d = parserSDF.parse(dateString);
        } catch (ParseException e) {
            Log.e("getDateToString", "error" + e.getMessage());
            return null;
        }
        return d;
    }

    /**
     * Reads the "HH:mm dd/MM/yyyy" layout as UTC, whereas getDateNow and convertDateUtcToString
     * write it in the local zone. A round trip therefore moves the time by the zone offset.
     */
    public static Date stringToDate(String dateString) {
        SimpleDateFormat parserSDF = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        parserSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        parserSDF.toLocalizedPattern();

        Date d;
        try {
            d = parserSDF.parse(dateString);
        } catch (ParseException e) {
            Log.e("stringToDate", "error" + e.getMessage());
            return null;
        }
        return d;
    }

    /**
     * Returns epoch milliseconds, unlike the parsers above, which return seconds. Unparseable text
     * prints a stack trace and falls back to the current time from new Date().
     */
    public static long convertTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
        sdf.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    /**
     * Falls back the same way as convertTime. A malformed pattern makes the SimpleDateFormat
     * constructor throw IllegalArgumentException.
     */
    public static long convertTimeToMillisecond(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("covertime", "" + date.getTime());
        return date.getTime();
    }

    public static String getTimeCurrent() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date());
    }

    public static String getTimeCurrentFormat(String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date());
    }

    /**
     * The time is in epoch milliseconds and is formatted in the default zone.
     */
    public static String fomatDate(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        date.setTime(time);
        return sdf.format(date);
    }

    /**
     * An unparseable input makes getDateToString return null, and formatting null throws.
     */
    public static String fomatDateStatic(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        sdf.setTimeZone(TimeZone.getDefault());
        // The "yyyy-MM-dd'T'HH:mm:ssZ" string is parsed first: format takes only a Date or Number.
        return sdf.format(getDateToString(time));
    }

    public interface DelayCallback {
        void afterDelay();
    }

    /**
     * The delay goes straight to postDelayed, so it is in milliseconds; the
     * Handler needs a Looper on the calling thread.
     */
    public static void delay(int millis, final DelayCallback delayCallback) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                delayCallback.afterDelay();
            }
        }, millis);
    }

    /**
     * autoReload calls reload from the Timer's background thread.
     */
    public interface CallbackReload {
        void reload();
    }

    /**
     * After a 3-second Handler delay, starts a Timer that calls reload 7 seconds later, about 10
     * seconds in total. Because of the Handler, the calling thread needs a Looper.
     */
    public static void autoReload(final Context context, final String mess, final CallbackReload callbackReloadFrag) {
        if (!check_msg) {
            if (!TextUtils.isEmpty(mess))
                Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
        }
        // This is set even when the message is empty, so an empty first call also suppresses
        // toasts on later calls.
        check_msg = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // reload runs on this Timer's thread, not the main thread, so the callback must
                // post to the UI thread itself before it touches views.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        callbackReloadFrag.reload();
                    }
                }, 7 * 1000);
            }
        }, 3 * 1000);
    }
}
