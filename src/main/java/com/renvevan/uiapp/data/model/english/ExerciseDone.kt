/*
 * Records a finished exercise as a pair of lesson and mixed IDs.
 */
package com.renvevan.uiapp.data.model.english

data class ExerciseDone(

        val idLesson: Int,
        val idMixed: Int

)
