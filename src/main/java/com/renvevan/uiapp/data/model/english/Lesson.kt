package com.renvevan.uiapp.data.model.english

/**
 * topicID is held as a String; numberAnswer is refreshed from the user database.
 */
data class Lesson(

    val lessonID: Int,
    val lessonName: String,
    val LessonStatus: String,
    var topicID: String,
    var numberAnswer: Int,
    val totalQuiz: Int

)
