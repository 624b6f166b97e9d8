/*
 * Completion listener that stops and then releases whichever player finished, so each player is
 * freed after one playback.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.media.MediaPlayer

internal object ReleasePlayerOnCompletion : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        mediaPlayer.stop()
        mediaPlayer.release()
    }
}
