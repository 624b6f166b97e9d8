/*
 * Holds a level's ID, name and integer status value.
 */
package com.renvevan.uiapp.data.model.english

data class Levels(

    val levelID: Int,
    val levelName: String,
    val LevelStatus: Int

)
