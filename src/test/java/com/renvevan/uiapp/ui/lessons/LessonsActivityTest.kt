/*
 * Drives the grammar-lessons path under Robolectric, starting from a fresh app and a tap on the
 * third level row of the home screen. LessonsActivity is then built from the intent that tap
 * recorded. The test checks the lesson titles, that picking a lesson loads its German HTML asset,
 * that the English tab swaps in the English asset, and that back removes the lesson fragment and
 * shows the list again.
 */
package com.renvevan.uiapp.ui.lessons

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonsActivityTest {

    /**
     * Runs the tasks queued on the main looper, which is needed after clicks whose effects are
     * posted, such as fragment changes and RecyclerView layout.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun grammarLessonsListOpensALessonInGermanAndItsEnglishTab() {
        val app = AppStart.freshApp()
        val home = AppStart.launchHome()
        home.findViewById<RecyclerView>(R.id.rvLevels).getChildAt(2).performClick()
        // The shadow of home records the activity the click tried to start instead of launching
        // it, so the activity is built here from that intent.
        val activity = Robolectric.buildActivity(LessonsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        val rv = activity.findViewById<RecyclerView>(R.id.rvLessons)
        val rows = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Artikel", "Perfekt"),
            rows.map { it.findViewById<TextView>(R.id.tvTitleTopickPackage).text.toString() })

        rows[0].performClick()
        idle()
        assertEquals("Artikel", activity.findViewById<TextView>(R.id.tvTitleView).text.toString())
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("file:///android_asset/html/artikel_de.html", shadowOf(webView).lastLoadedUrl)
        // Opening and closing the asset checks that the file named by the URL exists, because open
        // throws when it is missing.
        app.assets.open("html/artikel_de.html").close()

        activity.findViewById<View>(R.id.tvTitleEnglish).performClick()
        assertEquals("file:///android_asset/html/artikel_en.html", shadowOf(webView).lastLoadedUrl)
        app.assets.open("html/artikel_en.html").close()

        // back returns to the list
        activity.findViewById<View>(R.id.btnBack).performClick()
        idle()
        // A null lookup by tag shows that back removed the lesson fragment rather than only hiding
        // it.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ViewLessonsFragment"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rvLessons).visibility)
    }
}
