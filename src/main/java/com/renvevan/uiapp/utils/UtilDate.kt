/*
 * Date helpers built on "dd/MM/yyyy" strings kept in SharePreferencesManager, which must be
 * initialized before any method that reads it. Day gaps come from parsing the stored date and
 * today's formatted date, both local midnight, then dividing the millisecond difference by one day
 * and rounding. isShowAttendance rewrites "day_old" and can reset "count_day", so calling it
 * changes state; the converters and clocks read nothing stored.
 */
package com.renvevan.uiapp.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.renvevan.uiapp.ui.main.MainActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class UtilDate {
    /**
     * Days since "date_start_install"; a missing key makes strDate!! throw NullPointerException,
     * which the catch turns into 0, and an unparsable date also gives 0.
     */
    fun coutDateStart(): Int? {
        var c = Calendar.getInstance()
        var strDate =SharePreferencesManager.getInstance().getValue("date_start_install")

        val sdf = SimpleDateFormat("dd/MM/yyyy")

        try {
            var mDate= sdf.parse(strDate!!)
            // Formatting then parsing today drops the time of day, so both dates sit at local
            // midnight.
            var curDate = sdf.parse(sdf.format(c.time))
            // 86400000 ms is one day, e.g. 01/05/2024 to 03/05/2024 gives 2; rounding keeps a
            // 23- or 25-hour DST day at one day.
            var dif = Math.round((curDate.time - mDate.time)/86400000.0)
            return dif.toInt()
        }catch (ex : Exception){
            ex.printStackTrace()
        }
        return 0
    }
    /**
     * First call stores today and returns false. Same day returns true. For a gap, e.g. day_old
     * 01/05/2024 and today 04/05/2024: dif is 3, so today is stored, count_day becomes 0 and the
     * result is false; a gap of 1 keeps count_day. A parse failure returns true.
     */
    fun isShowAttendance():Boolean?{
        var c = Calendar.getInstance()
        var strDate =SharePreferencesManager.getInstance().getValue("day_old" , "")

        Log.e("strDate",strDate.toString())
        // TextUtils.isEmpty covers both a missing key, read as the "" default, and an empty stored
        // value.
        if (TextUtils.isEmpty(strDate)){
            SharePreferencesManager.getInstance().setValue("day_old" , UtilDate().getDateNow())
            return false
        }
        val sdf = SimpleDateFormat("dd/MM/yyyy")

        try {
            var mDate= sdf.parse(strDate!!)
            var curDate = sdf.parse(sdf.format(c.time))
            var dif = Math.round((curDate.time - mDate.time)/86400000.0)
            if (dif.toInt() !=0) {
                SharePreferencesManager.getInstance().setValue("day_old" , UtilDate().getDateNow())
                if (dif.toInt() > 1)
                    SharePreferencesManager.getInstance().setValue("count_day" , 0)
                return false
            }
            return true
        }catch (ex : Exception){
            ex.printStackTrace()
        }
        return true
    }
    /**
     * On its first call stores today as "day_2", giving dif 0 and false. After that it is true
     * only when at least one day has passed and the activity's activeDayPopupOpenStreakKey()
     * returns "on". It never updates "day_2". A context that is not MainActivity throws
     * ClassCastException, which the catch turns into false.
     */
    fun isShowAttendanceAB(context: Context):Boolean?{
        var c = Calendar.getInstance()
        var strDate =SharePreferencesManager.getInstance().getValue("day_2")
        if (TextUtils.isEmpty(strDate)){
            SharePreferencesManager.getInstance().setValue("day_2", getDateNow())
            strDate =SharePreferencesManager.getInstance().getValue("day_2")
        }
        try {
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            var mDate= sdf.parse(strDate!!)
            var curDate = sdf.parse(sdf.format(c.time))
            var dif = Math.round((curDate.time - mDate.time)/86400000.0)
            Log.e("isShowAttendanceAB",dif.toInt().toString()+" ")
            return (context as MainActivity).activeDayPopupOpenStreakKey()=="on" && dif.toInt() >=1

        }catch (ex : Exception){
            ex.printStackTrace()
        }
        return false
    }


    @SuppressLint("SimpleDateFormat")
    fun getDateNow(): String {
        val d = Calendar.getInstance()
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        return sdf.format(d.time)
    }
    /**
     * Parses "dd/MM/yyyy" to epoch milliseconds at local midnight; on ParseException it returns
     * the current time that date was initialized with.
     */
    fun convertTime(time : String): Long {
        val formatter = SimpleDateFormat("dd/MM/yyyy")
        formatter.timeZone = TimeZone.getDefault()
        var date = java.util.Date()
        try {
            date = formatter.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date.time
    }
    @SuppressLint("SimpleDateFormat")
    fun timeLong():Long{
        var calendar=Calendar.getInstance()
        return calendar.time.time
    }
    @SuppressLint("SimpleDateFormat")
    fun getTimeCurrent():String = with(SimpleDateFormat("HH:mm:ss dd/MM/yyyy")){
        timeZone = TimeZone.getDefault()
        format(Date())
    }
    /**
     * Expects dashes in the date part, e.g. "14:05:00 03-05-2024". A string that fails to parse
     * gives the current time.
     */
    fun convertTime2(time : String): Long {
        val formatter = SimpleDateFormat("HH:mm:ss dd-MM-yyyy")
        formatter.timeZone = TimeZone.getDefault()
        var date = java.util.Date()
        try {
            date = formatter.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date.time
    }
    @SuppressLint("SuspiciousIndentation")
    fun getTimeNow():Long{
     var    d = Date(System.currentTimeMillis())
        return   d.time/1000
    }


}
