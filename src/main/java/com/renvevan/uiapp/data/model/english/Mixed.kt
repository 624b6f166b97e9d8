/*
 * Holds a mixed entry's ID, name, status, level, and numberAnswer and totalQuestion counts.
 */
package com.renvevan.uiapp.data.model.english

data class Mixed(

        val mixedID: Int,
        val mixedName: String,
        val MixedStatus: Int,
        val levelID: Int,
        val levelName: String,
        val numberAnswer: Int,
        val totalQuestion: Int

)
