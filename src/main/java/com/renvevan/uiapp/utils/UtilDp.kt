package com.renvevan.uiapp.utils

import android.content.Context
import android.util.TypedValue

class UtilDp {
    /** Converts dp to pixels for the given context's screen density. */
    fun getValueInDP(context: Context, dp: Int): Int {
        // toInt() truncates: 1 dp at density 2.625 gives 2.625 px, returned as 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
    }
}
