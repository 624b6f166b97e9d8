/*
 * Holds an ID with its last position and last answer values.
 */
package com.renvevan.uiapp.data.model.english

data class LastQuestion(

    val id: Int,
    val lastPosition: Int,
    val lastAnsswer: Int

)
