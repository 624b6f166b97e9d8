package com.renvevan.uiapp.ui.list_quiz

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZzQuizShotTmp {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun shot(a: ListQuizActivity, name: String) {
        idle()
        val v = a.window.decorView
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        FileOutputStream(File("/tmp/quizshots/$name.png")).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test
    fun shots() {
        val app = AppStart.freshApp()
        val db = DatabaseAccess.getInstance()
        val topic = db.getTopicsByLevel(1)[0]
        val lesson = db.getLessonByTopic(1)[0]
        val intent = Intent(app, ListQuizActivity::class.java).putExtra("id", lesson.lessonID)
            .putExtra("title", lesson.lessonName).putExtra("level", "1").putExtra("type", 1)
            .putExtra("isStartQuiz", false).putExtra("lessons", topic.lessons)
            .putExtra("lessonsEn", topic.lessonsEn).putExtra("title_lessons", topic.topicName).putExtra("position", 0)
        val a = Robolectric.buildActivity(ListQuizActivity::class.java, intent).setup().get()
        idle()
        shot(a, "1_question")
        a.findViewById<RecyclerView>(R.id.rvAnswer).findViewHolderForAdapterPosition(1)!!.itemView.performClick(); idle()
        a.findViewById<View>(R.id.btnExplanation).performClick(); idle()
        shot(a, "2_answered")
        for (o in listOf(2, 1, 2)) {
            a.findViewById<View>(R.id.btnNext).performClick(); idle()
            a.findViewById<RecyclerView>(R.id.rvAnswer).findViewHolderForAdapterPosition(o - 1)!!.itemView.performClick(); idle()
        }
        shot(a, "3_last")
        a.findViewById<View>(R.id.btnNext).performClick(); idle()
        shot(a, "4_result")
        a.findViewById<View>(R.id.btnCheckAnswers).performClick(); idle()
        shot(a, "5_review")
    }
}
