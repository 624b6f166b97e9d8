/*
 * Each test starts fresh and reaches ProfileActivity the way a user does. Home is launched,
 * onProfile's started intent is captured, and the activity is built from that intent. The first
 * test seeds the experience and level values, then checks the level text, the counter and bar, 50
 * badges lit up to the level, and today's entry in mapCalender. The second test steps the month
 * header with the arrows.
 */
package com.renvevan.uiapp.ui.expuser

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.R
import com.renvevan.uiapp.utils.SharePreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /** Opens the home screen (the day's first open is saved) and its profile button, as a user does. */
    private fun openProfile(): ProfileActivity {
        val main = AppStart.launchHome()
        main.onProfile(View(main))
        // Robolectric records started activities instead of running them, so the profile is built
        // from this intent.
        val intent: Intent = shadowOf(main).nextStartedActivity
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return profile
    }

    @Before
    fun setUp() {
        AppStart.freshApp()
    }

    @Test
    fun profileShowsStoredExpLevelBadgesAndToday() {
        // What the quiz's progress timer stores after the user passed level 3.
        SharePreferencesManager.getInstance().setValue("save_exp_user", 10)
        // save_exp_user sets the bar's maximum and exp_user the current amount: 7 of 10 shows as
        // "7/10" and fills the bar to 7 of max 10.
        SharePreferencesManager.getInstance().setValue("exp_user", 7)
        SharePreferencesManager.getInstance().setValue("level_attendance", 3)

        val profile = openProfile()

        assertEquals("Level 3", profile.findViewById<TextView>(R.id.tvLevel).text.toString())
        assertEquals("7/10", profile.findViewById<TextView>(R.id.tvNumberExp).text.toString())
        val bar = profile.findViewById<ProgressBar>(R.id.progressBar)
        assertEquals(10, bar.max)
        assertEquals(7, bar.progress)
        val badges = profile.findViewById<RecyclerView>(R.id.rvArmorial)
        badges.measure(0, 0)
        // A tall layout makes the RecyclerView bind enough rows for positions 2 and 3 to have view
        // holders.
        badges.layout(0, 0, 1080, 5000)
        assertEquals(50, badges.adapter!!.itemCount)
        val third = badges.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<ImageView>(R.id.imvArmorial)
        val fourth = badges.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<ImageView>(R.id.imvArmorial)
        // At level 3, badges 0 to 2 are lit; the fourth, index 3, keeps the dimmed alpha of
        // exactly 0.3.
        assertTrue(third.alpha > 0.3f)
        assertEquals(0.3f, fourth.alpha)
        // Calendar keys are yyyyMMdd strings; today's key was saved when home was opened.
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().time)
        assertTrue(profile.mapCalender.containsKey(today))
    }

    @Test
    fun calendarArrowsMoveOneMonthEach() {
        val profile = openProfile()
        val month = profile.findViewById<TextView>(R.id.tvMonth)
        // The header uses English month names followed by the year.
        val format = SimpleDateFormat("MMMM yyyy", Locale.ENGLISH)
        val shown = Calendar.getInstance()
        assertEquals(format.format(shown.time), month.text.toString())

        profile.findViewById<View>(R.id.btnNextCalender).performClick()
        shown.add(Calendar.MONTH, 1)
        assertEquals(format.format(shown.time), month.text.toString())

        profile.findViewById<View>(R.id.btnBackCalender).performClick()
        profile.findViewById<View>(R.id.btnBackCalender).performClick()
        // Two steps back from one month ahead land one month before the start.
        shown.add(Calendar.MONTH, -2)
        assertEquals(format.format(shown.time), month.text.toString())
    }
}
