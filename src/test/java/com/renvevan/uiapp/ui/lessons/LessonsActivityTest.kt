package com.renvevan.uiapp.ui.lessons

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.utils.KeyApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonsActivityTest {

    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        KeyApp.sInstance = null
        KeyApp.initializeInstance(context)
        KeyApp.getInstance().PACKET_NAME = context.packageName
        DatabaseAccess.sInstance = null
        DatabaseAccess.initializeInstance(context)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun grammarLessonsListOpensALessonInGermanAndItsEnglishTab() {
        // the home screen's "Grammar Lessons" row: LessonsActivity.start(context, name, "", "")
        val intent = Intent(context, LessonsActivity::class.java)
            .putExtra("title", "Grammar Lessons").putExtra("url", "").putExtra("urlEn", "")
        val activity = Robolectric.buildActivity(LessonsActivity::class.java, intent).setup().get()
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
        context.assets.open("html/artikel_de.html").close()

        activity.findViewById<View>(R.id.tvTitleEnglish).performClick()
        assertEquals("file:///android_asset/html/artikel_en.html", shadowOf(webView).lastLoadedUrl)
        context.assets.open("html/artikel_en.html").close()

        // back returns to the list
        activity.findViewById<View>(R.id.btnBack).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("ViewLessonsFragment"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rvLessons).visibility)
    }
}
