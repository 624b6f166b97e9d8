package com.renvevan.uiapp.data.model.english

/**
 * Repeats levelID and levelName alongside its own fields.
 */
data class Mixed(

        val mixedID: Int,
        val mixedName: String,
        val mixedStatus: Int,
        val levelID: Int,
        val levelName: String,
        val numberAnswer: Int,
        val totalQuestion: Int

)
