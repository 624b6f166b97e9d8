/*
 * Plays short TranslateAnimations on a view, 200 ms sideways or 500 ms up from fromY; fillAfter
 * keeps the view drawn at its end offset, though its layout position stays where it was.
 */
package com.renvevan.uiapp.utils

import android.view.View
import android.view.animation.TranslateAnimation

class TranslateAnimationUtils {

    fun toRight(view: View, toX: Int) {
        val animation = TranslateAnimation(0.0f, toX.toFloat(), 0.0f, 0.0f)
        animation.duration = 200
        animation.fillAfter = true
        view.startAnimation(animation)
    }


    fun downToCenter(view: View, fromY: Int) {
        view.visibility = View.VISIBLE
        val animation = TranslateAnimation(0.0f, 0.0f, fromY.toFloat(), 0.0f)
        animation.duration = 500
        animation.fillAfter = true
        view.startAnimation(animation)
    }
}
