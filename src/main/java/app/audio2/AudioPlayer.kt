/*
 * Plays AudioItem tracks from the app's assets through a single MediaPlayer, keeping each item's
 * detail.state current and reporting changes as started, stopped and position LiveData events.
 * Choosing a new track resets the player, opens the asset's descriptor and prepares it
 * asynchronously; the prepared listener then starts playback only if the state is still preparing.
 * Choosing the current track again pauses it, cancels a pending start, or resumes it. next() and
 * previous() move index through the list given to setTracks and pass over items whose skip is
 * nonzero. While the track plays, a coroutine posts the playback position every 200 ms.
 */
package app.audio2

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import app.audio.core.model.AudioItem
import androidx.lifecycle.MutableLiveData
import java.util.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioPlayer(val context: Context) {
    val assets = context.getAssets()
    val focus = FocusController(this)
    var mediaPlayer: MediaPlayer? = null
    var currentTrack: AudioItem? = null
    var assetDescriptor: AssetFileDescriptor? = null
    // track states: 0 stopped, 1 preparing, 2 playing
    val statePreparing = 1
    val statePlaying = 2
    var tracks: List<AudioItem> = ArrayList()
        private set
    var playJob: Job? = null
    var index: Int = 0
    /**
     * Receives the message sent 200 ms after a resume in play(). A resume calls start() on an
     * already prepared player, so the prepared listener does not run, and this handler marks the
     * track playing instead.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (mediaPlayer?.isPlaying == true) {
                currentTrack?.detail?.state = statePlaying
                startedEvent.postValue(currentTrack)
            }
        }
    }
    val startedEvent = MutableLiveData<AudioItem>()
    val stoppedEvent = MutableLiveData<AudioItem>()
    /**
     * Milliseconds from MediaPlayer.currentPosition. The loop in startPositionUpdates posts them
     * from GlobalScope's background dispatcher, which is why every event uses postValue.
     */
    val positionEvent = MutableLiveData<Int>()
    // 0 picks a random track in previous()
    var playMode = 3
    var random: Random? = null

    init {
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setOnPreparedListener({it ->
            // A second tap while preparing cleared the state: the track waits for the next tap.
            if (currentTrack?.detail?.state != statePreparing) return@setOnPreparedListener
            mediaPlayer?.start()
            currentTrack?.detail?.state = statePlaying
            startedEvent.postValue(currentTrack)
            startPositionUpdates()
        })
        // Completion only marks the track stopped; it does not move on to another track.
        mediaPlayer?.setOnCompletionListener {
            currentTrack?.detail?.state = 0
            stoppedEvent.postValue(currentTrack)
        }
    }

    fun play(track: AudioItem) {
        if (track != this.currentTrack) {
            // A track missing from tracks gives -1, so a later next() goes to index 0.
            index = tracks.indexOf(track)
            // If focus is refused, the new track is ignored and the current track keeps its state.
            val focusResult = focus.requestFocus()
            if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mediaPlayer?.reset()
                // A missing file leaves the reset player with no track: the previous one is
                // marked stopped and none is current.
                val descriptor = try { assets.openFd(track.detail!!.fileName!!)
                } catch (ex: Exception) {
                    currentTrack?.detail?.state = 0
                    stoppedEvent.postValue(currentTrack)
                    currentTrack = null
                    return
                }
                if (descriptor == null) return
                // The reset player no longer reads the previous track's file.
                assetDescriptor?.close()
                assetDescriptor = descriptor
                mediaPlayer?.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength)
                // The new track is marked preparing before the old one is marked stopped and
                // currentTrack is switched. prepareAsync runs last, so the listener compares the
                // state of the new track.
                track.detail?.state = statePreparing
                startedEvent.postValue(track)
                currentTrack?.detail?.state = 0
                stoppedEvent.postValue(currentTrack)
                currentTrack = track
                mediaPlayer?.prepareAsync()
            }
        } else {
            if (track.detail?.state == statePlaying) {
                track.detail?.state = 0
                stoppedEvent.postValue(track)
                mediaPlayer?.pause()
                playJob?.cancel()
            } else if (track.detail?.state == statePreparing) {
                track.detail?.state = 0
                stoppedEvent.postValue(track)
            } else {
                // The state is set to preparing before focus is asked for, so a refused request
                // resets it to 0.
                track.detail?.state = statePreparing
                startedEvent.postValue(track)
                val focusResult = focus.requestFocus()
                if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mediaPlayer?.start()
                    startPositionUpdates()
                } else {
                    track.detail?.state = 0
                    stoppedEvent.postValue(track)
                    return
                }
                handler.sendEmptyMessageDelayed(0, 200)
            }
        }
    }

    /**
     * Example with 3 tracks at index 2: index becomes 3, which is past lastIndex 2. With loop it
     * wraps to 0; without loop the current track is stopped. Skipped items are passed by calling
     * next(false), so only the first step can wrap.
     */
    fun next(loop: Boolean) {
        index++
        if (index > tracks.lastIndex) {
            if (loop) index = 0
            else {
                currentTrack?.detail?.state = 0
                stoppedEvent.postValue(currentTrack)
                return
            }
        }
        // With an empty list and loop set, index becomes 0, and this check keeps tracks[0] from
        // being read.
        if (index < tracks.size) {
            val track = tracks[index]
            if (track.skip != 0) {
                next(false)
            } else {
                play(track)
            }
        }
    }

    fun previous() {
        // With no track to play there is nothing to go back to.
        if (tracks.none { it.skip == 0 }) return
        if (playMode == 0) {
            random = random ?: Random()
            this.index = random!!.nextInt(tracks.size)
        } else {
            // Example: index 0 becomes -1, then lastIndex.
            this.index--
            if (this.index < 0) this.index = tracks.lastIndex
        }
        // The size check keeps tracks[index] in range.
        if (this.index >= 0 && this.index < tracks.size && tracks.isNotEmpty()) {
            val track = tracks[this.index]
            if (track.skip != 0) {
                // Recurses until a playable track is found; the check at the top makes sure of one.
                previous()
            } else {
                this.play(track)
            }
        }
    }

    /**
     * Acts only when the player is running and the track is marked playing. playJob is left
     * running; its loop ends on its own once isPlaying turns false.
     */
    fun pause() {
        if (mediaPlayer?.isPlaying == true && currentTrack?.detail?.state == statePlaying) {
            currentTrack!!.detail!!.state = 0
            stoppedEvent.postValue(currentTrack)
            mediaPlayer?.pause()
        }
    }

    fun setTracks(tracks: List<AudioItem>?) {
        // An equal list, or null, keeps the current list. index is not reset either way.
        if (this.tracks == tracks || tracks == null) return
        this.tracks = tracks
    }

    fun startPositionUpdates() {
        // Cancelling the previous job leaves at most one position loop running.
        playJob?.cancel()
        mediaPlayer?.let { player ->
            playJob = GlobalScope.launch {
                // If the player is not yet playing when the loop is launched, the loop posts
                // nothing and ends at once.
                var isPlaying: Boolean = player.isPlaying
                while (isPlaying) {
                    positionEvent.postValue(player.currentPosition)
                    delay(200L)

                    // This reads the mediaPlayer field again, and a null player or any exception
                    // ends the loop.
                    try { isPlaying = mediaPlayer?.isPlaying!! }
                    catch (e: Exception) { isPlaying = false }
                }
            }
        }
    }
}
