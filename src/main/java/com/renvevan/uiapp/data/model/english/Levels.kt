package com.renvevan.uiapp.data.model.english

/**
 * Unlike Lesson, LevelStatus here is an Int.
 */
data class Levels(

    val LevelID: Int,
    val LevelName: String,
    val LevelStatus: Int

)
