/*
 * Runs later on the main thread to find the saved lesson's topic and its level and name, then
 * launches TopicActivity with topic and lesson extras.
 */
package com.renvevan.uiapp.ui.base

import android.content.Intent
import android.text.TextUtils
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Lesson

internal class ConfirmStartRunnable(private val listener: ConfirmStartClickListener, private val itemsLesson: Lesson, private val intent: Intent) : Runnable {
    override fun run() {
        val topicID: String = itemsLesson.topicID
        // A missing or zero topic id falls back to topic "1"
        var topicIdToOpen = topicID
        if (topicID == "0" || TextUtils.isEmpty(topicID)) {
            topicIdToOpen = "1"
        }
        val items = DatabaseAccess.getInstance().getTopicsByIdQuestion(topicIdToOpen)
        // The topic's levelName field is passed back to the database to get the display title.
        val level = DatabaseAccess.getInstance().getLevelName(items.levelName)
        intent.putExtra("level", items.levelID)
        intent.putExtra("title", level)
        // Stored as an Int, while the database lookup above used the String form.
        intent.putExtra("topic_id", topicIdToOpen.toInt())
        intent.putExtra("topic_name", items.topicName)
        intent.putExtra("liesson_id", listener.idLastQuestionLessonId)
        listener.activity.startActivity(intent)
    }
}
