/*
 * Robolectric tests of the player page, the PlayerFragment that a tap on a row of the Ringtones
 * list brings up. open(row) waits for that row to be laid out, clicks it, and waits until the page
 * is visible with that row's item as its current item, compared by identity with the adapter's
 * data. The tests then press next, previous, back and save, and check the page, the player shared
 * through AudioLocalViewModel, and the MediaStore.
 */
package com.ringtones.loudly

import android.content.ContentUris
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.audio.AudioListFragment
import com.quarolor.amodel1.audiolist.AudioListAdapter
import com.quarolor.amodel1.local.AudioLocalViewModel
import com.quarolor.amodel1.player.PlayerFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The player page, opened by a ringtone row
@RunWith(RobolectricTestRunner::class)
class PlayerPageTest {
    private val activity = App.launch()
    private val list = App.tab<AudioListFragment>()
        .requireView().findViewById<RecyclerView>(R.id.commenlist)
    /**
     * This is a getter, so each read sees the adapter's current list even after that list has been
     * replaced.
     */
    private val items get() = (list.adapter as AudioListAdapter).data
    private val page get() = activity.supportFragmentManager.fragments.firstOrNull { it is PlayerFragment } as PlayerFragment?

    private fun open(row: Int): PlayerFragment {
        // Rows exist only once they are laid out, so open(4) needs at least five children.
        App.waitFor { list.childCount > row }
        list.getChildAt(row).performClick()
        App.waitFor { page?.isVisible == true && page?.currentItem === items[row] }
        return page!!
    }

    private fun shownName() = activity.findViewById<TextView>(R.id.p2_name).text.toString()

    @Test
    fun rowTapOpensThePageOnThatRingtoneAndNextMovesOn() {
        open(4)
        assertEquals(items[4].detail!!.name, shownName())
        activity.findViewById<View>(R.id.p2_next).performClick()
        App.waitFor { page!!.currentItem === items[5] }
        assertEquals(items[5].detail!!.name, shownName())
        val player = ViewModelProvider(activity).get(AudioLocalViewModel::class.java).getPlayer()
        // The player lives in the activity's view model, so it should be playing the item the page
        // moved to.
        App.waitFor { player.mediaPlayer!!.isPlaying }
        assertSame(items[5], player.currentTrack)
    }

    @Test
    fun previousWithEveryRingtoneSkippedStaysPut() {
        open(2)
        // With every entry skipped, previous has nothing to move to; the check runs right after
        // the click, with no wait.
        ViewModelProvider(activity).get(AudioLocalViewModel::class.java).currentList!!.forEach { it.skip = 1 }
        activity.findViewById<View>(R.id.p2_previous).performClick()
        assertSame(items[2], page!!.currentItem)
    }

    @Test
    fun backHidesTheWaitOverlayThenThePage() {
        val page = open(2)
        page.findCachedView(R.id.p2_wait)!!.visibility = View.VISIBLE
        activity.onBackPressed()
        // The first back press only hides the overlay, and it does so at once.
        assertEquals(View.GONE, page.findCachedView(R.id.p2_wait)!!.visibility)
        App.waitFor { true }
        assertSame(items[2], page.currentItem)
        activity.onBackPressed()
        App.waitFor { !page.isVisible }
        // The second press closes the page and clears its current item; open(3) then shows that
        // the page can be opened again.
        assertNull(page.currentItem)
        open(3)
    }

    @Test
    fun saveWritesTheRingtoneIntoTheMediaStore() {
        open(1)
        activity.findViewById<View>(R.id.p2_save).performClick()
        App.waitFor { activity.findViewById<View>(R.id.p2_wait).visibility == View.GONE }
        val media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val id = activity.contentResolver.query(media, arrayOf(MediaStore.MediaColumns._ID),
            MediaStore.MediaColumns.DISPLAY_NAME + " = ?", arrayOf("Beacon.wav"), null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        val saved = activity.contentResolver.openInputStream(ContentUris.withAppendedId(media, id))!!.use { it.readBytes() }
        // The test expects row 1 to be saved as Beacon.wav, byte for byte equal to the bundled
        // asset.
        assertArrayEquals(activity.assets.open("data/Beacon.wav").readBytes(), saved)
    }
}
