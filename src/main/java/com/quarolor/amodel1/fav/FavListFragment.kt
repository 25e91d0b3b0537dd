/*
 * Shows the user's favourite tracks in a list and lets them play, share or remove each one. Rows
 * come from favListViewModel.favsLiveData, which FavRefreshObserver fills from the database's
 * favourites query. The favourites are copied into the single favs list that the adapter and the
 * activity-wide AudioLocalViewModel both hold. Clicks on a row record its index in position, which
 * is then read by the permission callback, the popup menu and the removal code. Player start and
 * stop events redraw the matching row through AdapterObserver.
 */
package com.quarolor.amodel1.fav

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.quarolor.amodel1.audiolist.AudioListAdapter
import app.audio.core.model.AudioDetail
import app.audio.core.model.AudioItem
import com.quarolor.amodel1.common.MyDatabase
import com.quarolor.amodel1.dao.ActionDao
import com.quarolor.amodel1.local.AudioLocalViewModel
import com.quarolor.amodel1.local.PermissionHandler
import com.quarolor.amodel1.main.MainActivity
import app.audio2.AudioPlayer
import com.ringtones.loudly.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 收藏列表
 */
class FavListFragment : Fragment(), PopupMenu.OnMenuItemClickListener {

    /**
     * Index of the last child-clicked row; the permission callback plays favs[position] and the
     * popup's remove action deletes that index.
     */
    private var position: Int = 0
    private var permissionHandler: PermissionHandler? = null
    private var player: AudioPlayer? = null
    private var localViewModel: AudioLocalViewModel? = null
    private var adapter: AudioListAdapter? = null
    private var favList: RecyclerView? = null
    private var currentTrack: AudioDetail? = null
    private var mainActivity: MainActivity? = null
    /**
     * One list object for the fragment's lifetime; it is cleared and refilled in place, never
     * replaced.
     */
    private var favs: MutableList<AudioItem>? = mutableListOf()
    /**
     * While true, the next non-empty emission is ignored; any emission, empty or not, clears the
     * flag.
     */
    private var suppressUpdate = false
    private var favListViewModel: FavListViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hostActivity = activity
        if (hostActivity != null) {
            // A host other than MainActivity makes this cast throw ClassCastException.
            mainActivity = hostActivity as MainActivity
            // shared with the activity
            if (localViewModel == null) {
                localViewModel = ViewModelProvider(hostActivity).get(AudioLocalViewModel::class.java)
            }
            // scoped to this fragment
            if (favListViewModel == null) {
                favListViewModel = ViewModelProvider(this).get(FavListViewModel::class.java)
            }
            // AudioLocalViewModel is activity-scoped, so these are the same player and handler
            // that other users of that view model get.
            permissionHandler = localViewModel?.getPermissionHandler()
            player = localViewModel?.getPlayer()

            if (favListViewModel != null) {
                val database = MyDatabase.instance
                if (database != null) {
                    val dao: ActionDao? = database.actionDao()
                    // Database changes reach favListViewModel through FavRefreshObserver, which
                    // then emits on favsLiveData below.
                    dao?.selectColList()?.observe(this, FavRefreshObserver(favListViewModel!!))
                }

                val live = favListViewModel!!.favsLiveData
                live?.observe(this, Observer<List<AudioItem>?> { list ->
                    if (list != null) {
                        // This observer follows the fragment's lifecycle, not the view's, so it
                        // can fire after onDestroyView has cleared the adapter.
                        if (adapter == null) {
                            initAdapter()
                        }
                        // An empty result triggers a full refresh so that the adapter's empty view
                        // appears.
                        if (list.size == 0) {
                            favs!!.clear()
                            adapter?.notifyDataSetChanged()
                            if (suppressUpdate) {
                                suppressUpdate = false
                            }
                        } else {
                            if (!suppressUpdate) {
                                favs!!.clear()
                                favs!!.addAll(list)
                                // favs is cleared and refilled in place, so the adapter and
                                // localViewModel keep pointing at the same list object.
                                adapter?.setNewData(favs)
                            } else {
                                suppressUpdate = false
                            }
                        }
                    }
                })
            }
            if (player != null) {
                val startedLive = player!!.startedEvent
                // Type 0 marks the start event and type 1 the stop event; each one redraws the row
                // of the posted item.
                startedLive?.observe(this, AdapterObserver<AudioItem>(0, this))
            }
            if (player != null) {
                val stoppedLive = player!!.stoppedEvent
                stoppedLive?.observe(this, AdapterObserver<AudioItem>(1, this))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val v = inflater.inflate(R.layout.list_page, container, false)
        favList = v.findViewById(R.id.commenlist)
        // The adapter is null on first creation and after onDestroyView.
        if (adapter == null) {
            initAdapter()
            // A view made again shows the favourites already held.
            adapter?.setNewData(favs)
        }
        favList!!.adapter = adapter

        // The empty view is placed into the RecyclerView's parent and shows when favs has no
        // items.
        adapter?.setEmptyView(R.layout.no_favourites_view, favList!!.parent as ViewGroup)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next onCreateView then builds a new adapter and binds it to its new RecyclerView.
        adapter = null
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The handler calls the listener given to requestPermission once access is granted.
        permissionHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        permissionHandler?.onActivityResult(this, requestCode)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val key = item?.itemId
         when(key) {
             R.id.share -> {
                 localViewModel?.shareEvent()?.call(null)
             }

             R.id.favorition -> { 

                 // The delete runs on an IO thread, and the list and row below change at once
                 // without waiting for it.
                 GlobalScope.launch(Dispatchers.IO) {
                     val database = MyDatabase.instance
                     if (database != null) {
                         val dao = database.actionDao()
                         // currentTrack was set when the popup opened, so this is the row the menu
                         // belongs to.
                         dao?.deleteid(currentTrack!!.id)
                     }
                 }
                 // position still holds the row the popup was opened from. For example, after
                 // opening the menu on the third row, favs[2] is removed and row 2 animates out.
                 favs!!.removeAt(position)
                 adapter?.notifyItemRemoved(position)
             }
         }
        // Returning false tells the popup the click was not consumed.
        return false
    }

    // type 0: started event, type 1: stopped event; both refresh the matching row
    inner class AdapterObserver<T>(private val type: Int, private val owner: FavListFragment) : Observer<T> {
        override fun onChanged(value: T) {
            if (type == 0) {
                val item = value as AudioItem?
                // Only an item that is in the list has a row to redraw.
                if (owner.adapter?.data?.contains(item) == true) {
                    // The item is also passed as the payload to notifyItemChanged, so the adapter
                    // can do a partial rebind at that index.
                    owner.adapter?.let { it.notifyItemChanged(it.data?.indexOf(item)!!, item) }
                }
            } 

            if (type == 1) {
                val item = value as AudioItem?
                if (owner.adapter?.data?.contains(item) == true) {
                    owner.adapter?.let { it.notifyItemChanged(it.data?.indexOf(item)!!, item) }
                }
            } 


        }
    }

    /**
     * Builds the adapter and its click handlers; each handler reads favs and position at click
     * time.
     */
    private fun initAdapter() {
        var listener : PermissionHandler.PermissionResultListener? = null
        listener = object :
            PermissionHandler.PermissionResultListener {
            override fun onGranted(permissions: Array<String>, requestCode: Int) {
                // The whole favourites list becomes the player's tracks before the clicked one
                // plays.
                player?.setTracks(favs!!)
                favs?.get(position)?.let { player?.play(it) }
            }
        }
        adapter = AudioListAdapter()
        adapter?.setOnItemChildClickListener(object :
            BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View?,
                pos: Int,
            ) {

                // Stored before the null check so that later callbacks see the row that was
                // clicked.
                position = pos

                if (view == null) {
                    return
                }

                when {
                    view.id == R.id.rtones_item_play -> {
                        // Playback waits until the storage permission is granted, with request
                        // code 0.
                        permissionHandler?.requestPermission(
                            this@FavListFragment,
                            0,
                            "android.permission.WRITE_EXTERNAL_STORAGE", listener
                        )
                    }
                    view.id == R.id.rtones_item_next -> {
                        currentTrack = favs!![pos].detail!!

                        var popupMenu: PopupMenu = PopupMenu(context!!, view)
                        popupMenu.setOnMenuItemClickListener(this@FavListFragment)
                        popupMenu.menuInflater.inflate(R.menu.list_menu, popupMenu.menu)
                        // Every row here is already a favourite, so the second menu entry is
                        // turned into a remove action.
                        popupMenu.menu.getItem(1).setIcon(R.drawable.favourite_on)
                        popupMenu.menu.getItem(1).setTitle(R.string.remove_favourite)
                        val menuHelper = MenuPopupHelper(
                            context!!, popupMenu.menu as MenuBuilder, view
                        )
                        // A plain PopupMenu hides icons, so the menu is shown through
                        // MenuPopupHelper with icons forced on.
                        menuHelper.setForceShowIcon(true)
                        menuHelper.show()
                    }
                }
            }

        })
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?
                                     , position: Int) {
                // Posting to startedEvent also reaches this fragment's own AdapterObserver, which
                // redraws the row.
                player?.startedEvent?.postValue(this@FavListFragment.adapter?.getItem(position) as AudioItem?)
                localViewModel?.favs = null
                // The playback page gets the same list object that this fragment edits in place.
                localViewModel?.favs = favs
                (activity as MainActivity).playerActionHandler!!.refresh()
                (activity as MainActivity).showPage("Two", 0)
            }

        })


    }


}
