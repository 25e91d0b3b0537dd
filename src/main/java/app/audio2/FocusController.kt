/*
 * Requests and releases audio focus on behalf of an AudioPlayer host, and pauses that host when
 * focus is lost. On API 26 and above it builds one AudioFocusRequest for media music that accepts
 * delayed gain and sends focus changes back to this object. Below API 26 it uses the stream-based
 * calls with this object as the listener. A loss callback pauses the host and then abandons focus,
 * so playback needs a new requestFocus call to hold focus again.
 */
package app.audio2

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

class FocusController(val host: AudioPlayer) : AudioManager.OnAudioFocusChangeListener {
    private var audioManager: AudioManager
    private lateinit var audioAttributes: AudioAttributes
    /**
     * Only initialised on API 26 and above; every read is behind the same version check, so older
     * devices never touch the uninitialised lateinit.
     */
    private lateinit var focusRequest: AudioFocusRequest
    /**
     * Holds the result of the last requestFocus call, 0 until the first one.
     */
    private var focusResult = 0

    init {
        audioManager = host.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(this)
                .build()
        }
    }

    fun abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest)
        } else {
            audioManager.abandonAudioFocus(this)
        }
    }

    fun requestFocus(): Int {
        var focusResult: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusResult = audioManager.requestAudioFocus(focusRequest)
        } else {
            focusResult = audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
        // The local variable shadows the field, hence `this.`; the system's result, such as
        // AUDIOFOCUS_REQUEST_GRANTED or AUDIOFOCUS_REQUEST_FAILED, is both stored and returned.
        return focusResult.also { this.focusResult = it }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // All three loss kinds, including the duckable one, are treated alike; any gain value
            // matches no branch and does nothing here.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS -> {
                host.pause()
                abandonFocus()
            }
        }
    }
}
