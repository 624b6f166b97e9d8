/*
 * Handles the confirm button that resumes an exercise: it hides the note, shows the progress bar
 * and opens TopicActivity. A nonzero mixed id opens the mixed set at once, with its level and
 * title. Otherwise the lesson is loaded, and ConfirmStartRunnable adds the topic extras and starts
 * the activity after a one-second delay on the main thread.
 */
package com.renvevan.uiapp.ui.base

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.topic.TopicActivity
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp

internal class ConfirmStartClickListener(val activity: BaseActivity, private val viewNote:ConstraintLayout,
                                         private val progressBar: LinearLayout, private val idLastQuestionMixed:Int, val idLastQuestionLessonId:Int): View.OnClickListener {
    override fun onClick(view: View) {
        AnalyticsUtils.initAnalyticsEventNoParam(activity, "btn_ContinueExercise_Yes")
        KeyApp.getInstance().screenAction = "default"

        viewNote.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        try {
            // Zero means no mixed set was saved, so the saved lesson id is used instead.
            if (idLastQuestionMixed!= 0) {
                val intent = Intent(activity, TopicActivity::class.java)
                val items = DatabaseAccess.getInstance().getMixedByMixedId(idLastQuestionMixed)

                intent.putExtra("level", items.levelID)
                intent.putExtra("title", items.levelName)
                intent.putExtra("mixed_id", idLastQuestionMixed)
                activity.startActivity(intent)
            } else {
                val items = DatabaseAccess.getInstance().getLessonByIdLesson(idLastQuestionLessonId)

                val intent = Intent(activity, TopicActivity::class.java)

                val runnable = ConfirmStartRunnable(this, items, intent)

                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(runnable, 1000)
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }
}
