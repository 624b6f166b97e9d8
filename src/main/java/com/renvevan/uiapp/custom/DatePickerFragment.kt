/*
 * Shows a date picker dialog that opens on today's date and passes the chosen date to its host
 * activity. The host must implement DatePickerListener: onAttach casts to it, and onDateSet
 * forwards the picker's year, month and day unchanged.
 */
package com.renvevan.uiapp.custom

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import com.renvevan.uiapp.R
import java.util.Calendar

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    var mListener: DatePickerListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Any cast failure is rethrown as ClassCastException, so attaching to a host without
            // the listener fails immediately.
            mListener = context as DatePickerListener
        } catch (e: Exception) {
            throw ClassCastException("$activity Must Implements DatePickerListener")
        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()
        // get year and month and day
        val year = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, January being 0, and the value goes to the dialog and the
        // listener as is.
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // create new date picker dialog and return it

        return DatePickerDialog(activity!!, R.style.DialogDatePicker,this, year,month, day)
    }

    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {
        mListener!!.onDateSet(datePicker, year, month, day)
    }

    interface DatePickerListener {
        fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int)
    }
}
