/*
 * Adds to LessonGrammarListener one callback that carries a feedback subject, content, action and
 * path.
 */
package com.renvevan.uiapp.ui.list_quiz.interface_quiz

import com.renvevan.uiapp.ui.lessons_html.LessonGrammarListener

interface QuestionListener : LessonGrammarListener {

    fun onSendFeedback(subject: String, content: String, action: String, path: String)

}
