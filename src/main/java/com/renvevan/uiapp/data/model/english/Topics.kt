package com.renvevan.uiapp.data.model.english

/**
 * One tblTopics row. levelName holds the LevelID as text (column 3 read as a string); lessons and
 * lessonsEn are the German and English grammar-lesson html file names, empty when the topic has
 * no lesson.
 */
data class Topics(

    val topicID: Int,
    val topicName: String,
    val topicStatus: Int,
    val levelID: Int,
    val levelName: String,
    val lessons: String,
    val lessonsEn: String

)
