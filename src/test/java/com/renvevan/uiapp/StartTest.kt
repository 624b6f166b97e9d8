/*
 * Calls freshApp before launchHome, so the home screen starts from reset singletons. The row check
 * runs before the screenshot, so a failed assertion saves no image.
 */
package com.renvevan.uiapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: runs the launcher activity from the manifest through the real Application
 * and saves a screenshot of the home screen to target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    @Test
    fun homeScreenListsTheSampleLevels() {
        AppStart.freshApp()
        val activity = AppStart.launchHome()

        val rvLevels = activity.findViewById<RecyclerView>(R.id.rvLevels)
        // childCount counts only attached rows, so all three expected rows must fit on the
        // 640dp-tall qualifier screen.
        val titles = (0 until rvLevels.childCount).map {
            rvLevels.getChildAt(it).findViewById<TextView>(R.id.tvTitleLevel).text.toString()
        }
        assertEquals(listOf("A1", "A2", "Grammar Lessons"), titles)

        val screen = activity.window.decorView
        // The bitmap takes the laid-out decor view's size, which follows the 360x640dp xhdpi
        // qualifiers.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // This is a relative path, resolved against the test's working directory.
        val file = File("target/screenshots/home.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screen saved to " + file.absolutePath)
    }
}
