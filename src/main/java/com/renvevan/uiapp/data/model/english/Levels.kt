package com.renvevan.uiapp.data.model.english

/**
 * Unlike Lesson, levelStatus here is an Int.
 */
data class Levels(

    val levelID: Int,
    val levelName: String,
    val levelStatus: Int

)
