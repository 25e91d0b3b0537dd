/*
 * Tests favourites across the Ringtones and Favourites tabs of one launched activity. A favourite
 * is added through a ringtone row's popup menu and checked both by the names in the Favourites
 * list and by the key stored in the database. It is removed through the Favourites row's menu.
 * Further tests rebuild the main page, hold playback until the storage permission is granted, open
 * the player on the favourites list, and share through the chooser.
 */
package com.ringtones.loudly

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.audio.AudioListFragment
import app.main.MainFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quarolor.amodel1.fav.FavListFragment
import com.quarolor.amodel1.local.AudioLocalViewModel
import com.quarolor.amodel1.player.PlayerFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.Shadows.shadowOf

// Favourites: added from a ringtone's menu, listed in their tab, removed there, played with permission
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    /**
     * Property initialisers run for each test instance, so each test gets a fresh launch with its
     * statics reset.
     */
    private val activity = App.launch()
    private val ringtones = App.tab<AudioListFragment>()
    private val favourites = App.tab<FavListFragment>()
    private val ringtoneList get() = ringtones.requireView().findViewById<RecyclerView>(R.id.commenlist)
    private val favouriteList get() = favourites.requireView().findViewById<RecyclerView>(R.id.commenlist)
    /**
     * With the activity as owner, this yields the same view model the fragments use.
     */
    private val local = ViewModelProvider(activity).get(AudioLocalViewModel::class.java)

    // the stored favourite's key, read off the main thread as the app reads it
    private fun key(path: String) = runBlocking(Dispatchers.IO) { local.findFavoriteKey(path) }

    /**
     * Reads names from the visible child rows, taking no more than the adapter holds, so children
     * beyond the data are ignored.
     */
    private fun favouriteNames() = (favouriteList.adapter as BaseQuickAdapter<*, *>).data.size.let { size ->
        (0 until favouriteList.childCount).take(size).map {
            favouriteList.getChildAt(it).findViewById<TextView>(R.id.rtones_item_name).text.toString()
        }
    }

    // the texts of the row menu that the button opens
    private fun openMenu(row: Int): List<String> {
        App.waitFor { ringtoneList.childCount > row }
        // Dismisses any earlier popup so that the wait below sees the one opened now.
        shadowOf(activity.application).latestPopupWindow?.dismiss()
        ringtoneList.getChildAt(row).findViewById<View>(R.id.rtones_item_next).performClick()
        App.waitFor { shadowOf(activity.application).latestPopupWindow?.isShowing == true }
        val texts = ArrayList<String>()
        // Walks the popup's view tree depth-first, keeping non-empty texts in layout order.
        fun collect(view: View) {
            if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(shadowOf(activity.application).latestPopupWindow.contentView)
        return texts
    }

    private fun addFavourite(row: Int) {
        // A row that is not yet a favourite offers Share and Add.
        assertEquals(listOf("Share", "Add to favourites"), openMenu(row))
        // Calls the menu handler directly with a fake item instead of tapping the popup.
        ringtones.onMenuItemClick(RoboMenuItem(R.id.favorition))
        // The insert and the list refresh run off the main thread, so the test polls.
        App.waitFor { favouriteNames().isNotEmpty() }
    }

    @Test
    fun addedInTheRingtonesTabThenRemovedInTheFavouritesTab() {
        addFavourite(1)
        assertEquals(listOf("Beacon"), favouriteNames())
        // The stored key is the asset path itself.
        assertEquals("data/Beacon.wav", key("data/Beacon.wav"))
        // A ringtone that was never added has no key.
        assertNull(key("data/Alarm Bell.wav"))
        // The same row's menu now offers removal, so the menu follows the stored state.
        assertEquals(listOf("Share", "Remove from favourites"), openMenu(1))

        favouriteList.getChildAt(0).findViewById<View>(R.id.rtones_item_next).performClick()
        // Opening this row's menu first sets the key that the remove handler reads.
        favourites.onMenuItemClick(RoboMenuItem(R.id.favorition))
        // Removal is complete only when both the tab and the database agree.
        App.waitFor { favouriteNames().isEmpty() && key("data/Beacon.wav") == null }
    }

    @Test
    fun bothTabsKeepTheirRowsWhenTheMainPageIsRebuilt() {
        addFavourite(1)
        val main = MainFragment.prepared!!
        // Detaching and re-attaching destroys and recreates the tabs' views while keeping the
        // fragments.
        activity.supportFragmentManager.beginTransaction().detach(main).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(main).commitNow()
        App.waitFor { favourites.view?.isShown == true && ringtones.view?.isShown == true }
        // The rows must come back from the kept data, with no new insert.
        App.waitFor { favouriteNames() == listOf("Beacon") && ringtoneList.childCount > 1 }
    }

    @Test
    fun playWaitsForTheStoragePermission() {
        addFavourite(3)
        val player = local.getPlayer()
        // A play tap on a favourite asks for the storage permission before playing.
        favouriteList.getChildAt(0).findViewById<View>(R.id.rtones_item_play).performClick()
        val permission = arrayOf<String?>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Denied: no track may be set.
        favourites.onRequestPermissionsResult(0, permission, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A condition that is always true just idles the main thread once, letting queued work
        // run.
        App.waitFor { true }
        assertNull(player.currentTrack)
        // The same request granted must now start playback.
        favourites.onRequestPermissionsResult(0, permission, intArrayOf(PackageManager.PERMISSION_GRANTED))
        App.waitFor { player.mediaPlayer!!.isPlaying }
        // The current track is the adapter's own row object, not a copy.
        assertSame((favouriteList.adapter as BaseQuickAdapter<*, *>).data[0], player.currentTrack)
    }

    @Test
    fun aFavouriteRowOpensThePlayerOnTheFavourites() {
        addFavourite(2)
        // A tap on the row body, not a button, opens the player.
        favouriteList.getChildAt(0).performClick()
        val favs = (favouriteList.adapter as BaseQuickAdapter<*, *>).data
        // The player page must show the very favourite object that was tapped.
        App.waitFor { (activity.supportFragmentManager.fragments.firstOrNull { it is PlayerFragment } as PlayerFragment?)?.currentItem === favs[0] }
        // currentList must be the adapter's own list instance, so the player steps through the
        // favourites.
        assertSame(favs, local.currentList)
    }

    @Test
    fun shareFromTheMenuOpensTheChooser() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        // Registers a SEND handler so that the share can resolve.
        App.handle(activity, send)
        openMenu(0)
        ringtones.onMenuItemClick(RoboMenuItem(R.id.share))
        val chooser = shadowOf(activity.application).nextStartedActivity
        // The app wraps its share intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser's inner intent keeps the plain-text type.
        assertEquals(send.type, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }
}
