/*
 * Shows the player page, bound to the activity-scoped AudioLocalViewModel so that it shares the
 * one player with the list tabs. Player events drive the display: a start sets currentItem and
 * redraws, a stop redraws, and position ticks update the clock. Each transport button first loads
 * the view model's currentList into the player and points its index at the shown ringtone, so that
 * previous and next move within that list. Saving hands the item to the exporter on an IO
 * coroutine behind a wait overlay.
 */
package com.quarolor.amodel1.player

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.audio.core.model.AudioItem
import com.quarolor.amodel1.audiolist.AudioListAdapter
import com.quarolor.amodel1.local.AudioLocalViewModel
import com.ringtones.loudly.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The player page: the ringtone last posted on startedEvent, played from the view model's currentList
class PlayerFragment : Fragment() {
    var currentItem: AudioItem? = null
    private lateinit var viewModel: AudioLocalViewModel
    /**
     * View lookups by id, cleared for each new layout so that no entry points into a destroyed
     * one.
     */
    private val viewCache = HashMap<Int, View?>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.player_page, container, false)
        viewCache.clear()
        // With the activity as owner, this is the same instance the tabs get.
        viewModel = ViewModelProvider(requireActivity()).get(AudioLocalViewModel::class.java)
        val player = viewModel.getPlayer()
        // viewLifecycleOwner drops these observers when the view is destroyed, so a rebuilt view
        // does not stack duplicates.
        player.startedEvent.observe(viewLifecycleOwner, Observer {
            currentItem = it
            showItem()
        })
        player.stoppedEvent.observe(viewLifecycleOwner, Observer { showItem() })
        player.positionEvent.observe(viewLifecycleOwner, Observer {
            root.findViewById<TextView>(R.id.p2_position).text = AudioListAdapter.formatTime(it)
        })
        root.findViewById<View>(R.id.p2_play).setOnClickListener {
            currentItem?.let { syncTracks(); player.play(it) }
        }
        root.findViewById<View>(R.id.p2_previous).setOnClickListener { syncTracks(); player.previous() }
        root.findViewById<View>(R.id.p2_next).setOnClickListener { syncTracks(); player.next(true) }
        root.findViewById<View>(R.id.p2_save).setOnClickListener { save() }
        return root
    }

    // The player steps through the page's list from the ringtone shown
    private fun syncTracks() {
        val list = viewModel.currentList ?: return
        viewModel.getPlayer().setTracks(list)
        // AudioItem does not override equals, so this is an identity match; an item absent from
        // the list gives -1.
        viewModel.getPlayer().index = list.indexOf(currentItem)
    }

    private fun showItem() {
        // Nothing is drawn until a start event has set currentItem.
        val detail = currentItem?.detail ?: return
        (findCachedView(R.id.p2_name) as TextView).text = detail.name
        (findCachedView(R.id.p2_duration) as TextView).text = AudioListAdapter.formatTime(detail.duration)
        (findCachedView(R.id.p2_play) as TextView).setText(AudioListAdapter.stateLabel(detail.state))
    }

    // Copies the ringtone into the media store's ringtones, with the wait overlay up meanwhile
    private fun save() {
        val item = currentItem ?: return
        // With no view, the save is dropped before the overlay shows.
        val wait = findCachedView(R.id.p2_wait) ?: return
        wait.visibility = View.VISIBLE
        // Set on the shared exporter just before the call, so it applies to this save.
        viewModel.exporter.relativePath = Environment.DIRECTORY_RINGTONES
        GlobalScope.launch(Dispatchers.IO) {
            viewModel.exporter.saveTrack(item)
            // Views may only be touched on the main thread, so the overlay is hidden there.
            withContext(Dispatchers.Main) { wait.visibility = View.GONE }
        }
    }

    /**
     * getOrPut treats a stored null as absent, so an id that was missing is looked up again on the
     * next call.
     */
    fun findCachedView(id: Int): View? = viewCache.getOrPut(id) { view?.findViewById(id) }
}
