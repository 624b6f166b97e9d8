package com.renvevan.uiapp.data.model.english

/**
 * TopicID is the only mutable field and is held as a String.
 */
data class Lesson(

    val LessonID: Int,
    val LessonName: String,
    val LessonStatus: String,
    var TopicID: String,
    val NumberAnswer: Int,
    val totalQuiz: Int

)
