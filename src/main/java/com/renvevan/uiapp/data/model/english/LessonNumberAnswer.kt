/*
 * An immutable pairing of a lesson ID with a count, compared by value.
 */
package com.renvevan.uiapp.data.model.english

data class LessonNumberAnswer(
    val LessonID: Int,
    val Count: Int
)
