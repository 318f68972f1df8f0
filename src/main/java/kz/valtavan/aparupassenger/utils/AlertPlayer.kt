/*
 * Plays one alert sound at a time through a single lazily created instance. playAlert first stops
 * and releases any current player, then builds the next one. Completion and error callbacks
 * release their own player and clear the field only while it is still the current one, and all
 * methods that touch that field are synchronized.
 */
package kz.valtavan.aparupassenger.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager

import androidx.annotation.RawRes

import app.common.ErrorReporter
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication

/**
 * Single shared player of the app's alert sounds, obtained through getInstance(). A new alert
 * stops the one still playing. playAlert(0) plays the device's default notification sound.
 */
class AlertPlayer {
    /**
     * Read on every use, so an alert can only play after the Application's onCreate has set its
     * instance.
     */
    private val context: Context
        get() = ValtavanApplication.getContext()

    private var mediaPlayer: MediaPlayer? = null

    @Synchronized
    fun playAlert(@RawRes soundRes: Int) {
        try {
            stop()
            val player = if (soundRes == 0) {
                // With no default notification sound the call returns silently, and stop() has
                // already ended the previous alert.
                val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) ?: return
                MediaPlayer().apply {
                    try {
                        setAudioAttributes(alertAttributes())
                        setDataSource(context, uri)
                        prepare()
                    } catch (e: Exception) {
                        // The half-built player is released before the exception reaches the outer
                        // catch, where it is only reported.
                        release()
                        throw e
                    }
                }
            } else {
                // create() returns null when the resource cannot be prepared, which ends the call
                // the same way.
                MediaPlayer.create(context, soundRes) ?: return
            }
            player.setOnCompletionListener { completed -> release(completed) }
            player.setOnErrorListener { failed, _, _ ->
                release(failed)
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            mediaPlayer = player
            player.start()
        } catch (e: Exception) {
            ErrorReporter.reportError(e)
        }
    }

    @Synchronized
    fun stop() {
        mediaPlayer?.let {
            try {
                if (it.isPlaying) {
                    it.stop()
                }
            } catch (e: IllegalStateException) {
                // Already stopped or released.
            }
            it.release()
        }
        mediaPlayer = null
    }

    @Synchronized
    private fun release(player: MediaPlayer) {
        player.release()
        // The identity check keeps a late callback from an earlier player from clearing the one
        // now playing.
        if (mediaPlayer === player) {
            mediaPlayer = null
        }
    }

    private fun alertAttributes(): AudioAttributes {
        return AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
    }

    companion object {
        private var instance: AlertPlayer? = null

        @Synchronized
        fun getInstance(): AlertPlayer {
            if (instance == null) {
                instance = AlertPlayer()
            }
            return instance!!
        }
    }
}
