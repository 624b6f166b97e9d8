package com.renvevan.uiapp.data.model.english

/**
 * Repeats LevelID and LevelName alongside its own fields.
 */
data class Mixed(

        val MixedID: Int,
        val MixedName: String,
        val MixedStatus: Int,
        val LevelID: Int,
        val LevelName: String,
        val NumberAnswer: Int,
        val totalQuestion: Int

)
