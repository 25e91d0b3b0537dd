/*
 * Robolectric tests of the Ringtones tab, whose rows are the .wav files in the assets folder data,
 * named without the extension and in the order assets.list returns them. They cover paging, play
 * and pause through the player from AudioLocalViewModel, playback across a recreate, a list posted
 * straight into the repository, and AudioRepository loading twice. Property initializers run
 * before init, so the wait there finds list and adapter set, and every test starts with a filled
 * list.
 */
package com.ringtones.loudly

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.audio.AudioListFragment
import app.audio.AudioListViewModel
import app.audio.AudioLoadTask
import app.audio.AudioRepository
import app.audio.core.model.AudioItem
import com.quarolor.amodel1.audiolist.AudioListAdapter
import com.quarolor.amodel1.local.AudioLocalViewModel
import com.quarolor.amodel1.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The Ringtones tab: the bundled ringtones, paged, played and paused
@RunWith(RobolectricTestRunner::class)
class RingtonesTest {
    private val activity: MainActivity = App.launch()
    private val fragment = App.tab<AudioListFragment>()
    private val list = fragment.requireView().findViewById<RecyclerView>(R.id.commenlist)
    private val adapter get() = list.adapter as AudioListAdapter
    private val player = ViewModelProvider(activity).get(AudioLocalViewModel::class.java).getPlayer()

    init {
        App.waitFor { adapter.data.size > 0 }
    }

    @Test
    fun listsEighteenRingtonesWithDurationsThenMoreOnRequest() {
        val names = activity.assets.list("data")!!.map { it.removeSuffix(".wav") }
        assertEquals(names.take(18), adapter.data.map { it.detail!!.name })
        val row = list.getChildAt(0)
        assertEquals(names[0], row.findViewById<TextView>(R.id.rtones_item_name).text.toString())
        val duration = adapter.data[0].detail!!.duration
        assertTrue(duration > 1000)
        assertEquals(AudioListAdapter.formatTime(duration), row.findViewById<TextView>(R.id.rtones_item_time).text.toString())
        // That is 18 rows plus the load-more footer, which the adapter counts while load-more is
        // on and the data is not empty.
        assertEquals(19, adapter.itemCount)
        fragment.onLoadMoreRequested()
        assertEquals(names, adapter.data.map { it.detail!!.name })
        fragment.onLoadMoreRequested()
        // After the second request no footer is counted: with 30 assets the count is 30, not 31.
        assertEquals(names.size, adapter.itemCount)
    }

    @Test
    fun playButtonPlaysTheRingtoneAndASecondTapPausesIt() {
        // Looks up row 2 again on each call, because the view holding that row can change between
        // taps.
        val play = { list.getChildAt(2).findViewById<View>(R.id.rtones_item_play).performClick() }
        play()
        App.waitFor { player.mediaPlayer!!.isPlaying }
        assertSame(adapter.data[2], player.currentTrack)
        App.waitFor { list.getChildAt(2).findViewById<TextView>(R.id.rtones_item_play).text == activity.getString(R.string.pause) }
        play()
        App.waitFor { !player.mediaPlayer!!.isPlaying }
        assertEquals(0, adapter.data[2].detail!!.state)
        // another ringtone lets go of the first one's file
        val first = player.assetDescriptor!!
        list.getChildAt(3).findViewById<View>(R.id.rtones_item_play).performClick()
        App.waitFor { player.mediaPlayer!!.isPlaying }
        // Starting a different row must close the first row's asset file descriptor, so valid()
        // turns false.
        assertFalse(first.fileDescriptor.valid())
    }

    @Test
    fun aRingtoneGoesOnPlayingThroughARotation() {
        list.getChildAt(2).findViewById<View>(R.id.rtones_item_play).performClick()
        App.waitFor { player.mediaPlayer!!.isPlaying }
        App.controller.recreate()
        App.waitFor { true }
        // The player was fetched before recreate, and the test expects that same object to still
        // be playing.
        assertTrue(player.mediaPlayer!!.isPlaying)
    }

    @Test
    fun aShortListShowsWhole() {
        val short = adapter.data.take(5)
        val viewModel = ViewModelProvider(fragment).get(AudioListViewModel::class.java)
        viewModel.repository!!.beans!!.postValue(short)
        // postValue delivers on the main thread later, so the adapter changes only after a wait.
        App.waitFor { adapter.data.size == 5 }
        assertEquals(short, adapter.data)
    }

    @Test
    fun aRepositoryLoadsAgain() {
        val repository = AudioRepository(activity)
        repeat(2) {
            // Clearing before each run means the second load must fill the cache by itself; the
            // checks below then show it neither skipped files nor kept duplicates.
            repository.cache.clear()
            // AudioLoadTask serves as the coroutine body on Dispatchers.IO; join inside
            // runBlocking holds the test until it ends.
            runBlocking { GlobalScope.launch(Dispatchers.IO, block = AudioLoadTask(repository)).join() }
        }
        assertEquals(activity.assets.list("data")!!.size, repository.cache.size)
        assertFalse(repository.cache.any { it.detail == null })
    }
}
