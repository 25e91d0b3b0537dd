/*
 * Shows audio items in a RecyclerView a page at a time: a background coroutine fills a repository,
 * whose LiveData feeds this fragment the full list, and the adapter receives 18 items first and 16
 * more on each load-more request. onCreate must run first: it creates the ad, obtains an
 * activity-scoped view model holding the player and a fragment-scoped list view model, starts
 * loading and observes the player's started and stopped events. Row buttons either play the tapped
 * item over the whole list or open a popup whose favorite entry depends on a key looked up in an
 * IO coroutine. Item taps post the item as started and alternate between showing an interstitial
 * ad and switching the activity's page.
 */
package app.audio

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import app.audio2.AudioPlayer
import com.quarolor.amodel1.local.AudioLocalViewModel
import app.audio.core.model.AudioDetail
import app.audio.core.model.AudioItem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.ads.InterstitialAd
import com.quarolor.amodel1.audiolist.AudioListAdapter
import com.quarolor.amodel1.main.MainActivity
import com.ringtones.loudly.R

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import net.idik.lib.cipher.so.CipherClient

/**
 * Acts as its own load-more listener and popup menu click listener, so the adapter and every popup
 * call back into this instance.
 */
class AudioListFragment : Fragment(),
    BaseQuickAdapter.RequestLoadMoreListener,
    PopupMenu.OnMenuItemClickListener {
  private var player: AudioPlayer? = null
  private var audioList: MutableList<AudioItem>? = null
  private var localViewModel: AudioLocalViewModel? = null
  private var listViewModel: AudioListViewModel? = null
  private var audioAdapter: AudioListAdapter? = null
  private lateinit var recyclerView: RecyclerView
  /**
   * Set when a row's menu button is tapped; the favorite-add branch of onMenuItemClick needs it
   * and returns false while it is null.
   */
  private var selectedItem: AudioDetail? = null
  private var loadedCount = 0
  /**
   * Written from the IO coroutine that builds the popup and read by onMenuItemClick to pick
   * between removing and adding a favorite.
   */
  var favoriteKey: String? = null
  private lateinit var mInterstitialAd: InterstitialAd
  /**
   * Keeps the "Main" page prompt to at most one per fragment instance.
   */
  private var mainPromptShown = false
  /**
   * Item clicks request a new ad only while this is false and no ad is loaded.
   */
  var adRequested = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without an attached activity nothing below runs, so no view models are obtained and no
    // loading starts.
    val activity = activity ?: return
    mInterstitialAd = InterstitialAd(context, CipherClient.ad2())
    mInterstitialAd.buildLoadAdConfig().withAdListener(InterstitialAdListener(this))
    mInterstitialAd.loadAd()
    adRequested = true
    // Taken from the activity's store, so every user of that store gets this same instance and its
    // player.
    localViewModel =
      localViewModel ?: obtainViewModel(activity.viewModelStore, activity.defaultViewModelProviderFactory, AudioLocalViewModel::class.java)
    // Taken from the fragment's own store, so the list view model is scoped to this fragment.
    listViewModel =
      listViewModel ?: obtainViewModel(viewModelStore, defaultViewModelProviderFactory, AudioListViewModel::class.java)
    player = localViewModel?.getPlayer()
    listViewModel?.let { viewModel ->
      // Reuse the repository if there is one, then start loading into an emptied cache.
      val repository = viewModel.repository ?: AudioRepository(viewModel.dataSource)
      viewModel.repository = repository
      // Pointing liveBeans at the repository's beans makes the observer below watch what
      // AudioLoadTask fills.
      viewModel.liveBeans = repository.beans!!
      repository.cache.clear()
      GlobalScope.launch(Dispatchers.IO, block = AudioLoadTask(repository))
    }

    // Updates with an empty list are ignored, so the adapter keeps its rows and the loading view
    // stays.
    listViewModel ?.liveBeans ?.observe(this, Observer { list: List<AudioItem> ->
      if (list.size > 0) {
        // One list object is reused across updates, so localViewModel.currentList keeps pointing
        // at the same list that is refilled.
        audioList = audioList ?: ArrayList()
        audioList!!.clear()
        audioList!!.addAll(list)
        localViewModel?.currentList = audioList

        // When no adapter exists yet, initListAdapter builds the first page from audioList;
        // otherwise the current rows are replaced by the first page.
        if (audioAdapter == null) {
          initListAdapter()
        } else {
          audioAdapter?.data?.clear()
          // The first page is the first 18 entries, or the whole list when it is shorter.
          val subAudio = audioList?.subList(0, minOf(18, audioList!!.size))
          if (subAudio != null) {
            audioAdapter?.addData(subAudio)
            // Below API level N the "Main" page is shown once, after the first non-empty update
            // that refills an existing adapter.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !mainPromptShown) {
              (activity as MainActivity).showPage("Main", 6)
              mainPromptShown = true
            }
          }
        }
      }
    })

    // Kind 0 handles started items and kind 1 stopped ones; both observers follow the activity's
    // lifecycle.
    player?.startedEvent?.observe(activity, AudioChangeObserver<AudioItem>(
      0,
      this))

    player?.stoppedEvent?.observe(activity, AudioChangeObserver<AudioItem>(
      1,
      this))
  }

  // Same lookup as the lifecycle ViewModelProvider: reuse the stored instance or create and store a new one.
  private fun <T : ViewModel> obtainViewModel(store: ViewModelStore, factory: ViewModelProvider.Factory, modelClass: Class<T>): T {
    return ViewModelProvider(store, factory).get(modelClass)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val rootView = inflater.inflate(R.layout.list_page, container, false)
    recyclerView = rootView.findViewById(R.id.commenlist)
    // The adapter usually starts empty here, since audioList is still null, and the liveBeans
    // observer fills it later.
    if (audioAdapter == null) {
      initListAdapter()
    }
    // The empty view takes the RecyclerView's parent only for layout parameters; it is not
    // attached here but handed to the adapter, which shows it while there is no data.
    val emptyView = inflater.inflate(R.layout.loading_view, recyclerView.parent as ViewGroup, false)

    recyclerView.adapter = audioAdapter
    audioAdapter?.setOnLoadMoreListener(this, recyclerView)
    audioAdapter?.setEmptyView(emptyView)
    emptyView.findViewById<AppCompatTextView>(R.id.empty_tv)?.text = "loading...."

    return rootView
  }

  override fun onDestroy() {
    super.onDestroy()
    audioList = null
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // With the adapter cleared, onLoadMoreRequested and AudioChangeObserver do nothing until
    // onCreateView builds a new one.
    audioAdapter = null
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onMenuItemClick(item: MenuItem?): Boolean {
    when (item?.itemId) {
      R.id.share -> {
        // The share event carries no payload.
        localViewModel?.shareEvent()?.call(null)
      }
      R.id.favorition -> {
        // A non-empty favoriteKey means the item is already a favorite, so the menu item takes the
        // FavoriteRemoveTask branch; otherwise the selected item is required and the click returns
        // false without it.
        if(favoriteKey != null && favoriteKey!!.isNotEmpty()) {
          GlobalScope.launch(Dispatchers.IO, block = FavoriteRemoveTask(this))
          Toast.makeText(context, getString(R.string.favourite_removed), Toast.LENGTH_SHORT).show()
        } else {
          GlobalScope.launch(Dispatchers.IO, block = FavoriteAddTask(
            selectedItem ?: return false, this))
          Toast.makeText(context, getString(R.string.favourite_added), Toast.LENGTH_SHORT).show()
        }
      }
    }
    // False is returned on every path, including after a favorite task is launched.
    return false
  }

  private fun initListAdapter() {
    // Captured by the click listener below and set to the last position whose play button was
    // tapped.
    var index = -1
    audioAdapter = AudioListAdapter().apply {
      setEnableLoadMore(true)
      // Only a list with more than two items fills the first page here; a shorter list leaves the
      // adapter empty.
      if (audioList != null && audioList!!.size > 2) {
        val originalList = audioList
        // The first page is the first 18 items, or all of them when there are fewer.
        val subList = originalList!!.subList(0, minOf(18, originalList.size))
        addData(subList)
      }
    }

    audioAdapter?.setOnItemChildClickListener { _, view, position ->
      when (view?.id) {
        R.id.rtones_item_play -> {
          index = position
          // The whole list is handed to the player as its tracks before the tapped item is played.
          player?.setTracks(audioList)
          val item = audioList ?.get(index) ?: return@setOnItemChildClickListener
          player?.play(item)
        }
        R.id.rtones_item_next -> {
          val item = audioList?.get(position)
          selectedItem = item?.detail
          // The favorite lookup runs on the IO dispatcher; the popup is built in the same
          // coroutine and passed through a Ref holder to a main-dispatcher coroutine that shows
          // it.
          GlobalScope.launch(Dispatchers.IO, block = {
            val detail = selectedItem
            val audioId = detail?.id
            val key = if (detail != null && audioId != null && localViewModel != null) {
              // The key stays null when there is no selected detail, no id or no view model, and
              // then the popup offers "add".
              localViewModel?.findFavoriteKey(audioId)
            } else null
            favoriteKey = key
            val popupMenu = PopupMenu(
              requireContext(),
              view)
            popupMenu.setOnMenuItemClickListener(this@AudioListFragment)
            popupMenu.menuInflater.inflate(R.menu.list_menu, popupMenu.menu)
            if (favoriteKey != null && favoriteKey?.isNotEmpty() == true) {
              // Menu item 1 is the favorite entry; its title and icon follow whether a non-empty
              // key was found.
              popupMenu.menu.getItem(1).setTitle(R.string.remove_favourite)
              popupMenu.menu.getItem(1).setIcon(R.drawable.favourite_on)
            } else {
              popupMenu.menu.getItem(1).setTitle(R.string.add_favourite)
              popupMenu.menu.getItem(1).setIcon(R.drawable.favourite_off)
            }
            val popupHelper = Ref.ObjectRef<MenuPopupHelper>()
            popupHelper.element = MenuPopupHelper(
              requireContext(),
              popupMenu.menu as MenuBuilder,
              view).apply { setForceShowIcon(true) }
            // The popup is shown on the main thread.
            GlobalScope.launch(Dispatchers.Main, block = PopupMenuTask(popupHelper))
            cancel()
          })

        }
      }
    }

    audioAdapter?.setOnItemClickListener { _, _, position ->
      player?.startedEvent?.postValue(audioList?.get(position))
      val currentList = localViewModel?.currentList
      // The shared current list is reassigned when it is a different list object or has a
      // different size.
      if (currentList != audioList ||
              currentList?.size != audioList?.size)
        localViewModel?.currentList = audioList

      // For example, on the first click shouldShowAd is true and a loaded ad is shown; the second
      // click skips the ad and switches to the "Two" page.
      if (mInterstitialAd.isAdLoaded && shouldShowAd) {
        mInterstitialAd.show()
      } else {
        if (!mInterstitialAd.isAdLoaded && !adRequested) {
          mInterstitialAd.loadAd()
        }
        (activity as MainActivity?)?.showPage("Two", 0)
      }
      // The interstitial is offered on every other item click.
      shouldShowAd = !shouldShowAd
    }

  }

  companion object {
    /**
     * Kept in the companion object, so the alternation is shared by all instances and carries over
     * when the fragment is recreated.
     */
    private var shouldShowAd = true
  }

  override fun onLoadMoreRequested() {
    val adapter = audioAdapter ?: return
    val list = audioList ?: return

    // The code treats itemCount minus one as the number of items shown. For a 40-item list with 18
    // shown and itemCount 19, loadedCount becomes 34 and items 18 to 33 are added. Next, itemCount
    // is 35, so 50 is clamped to 40 and items 34 to 39 are added. At itemCount 41 the count
    // reaches 40 and loading ends.
    if (adapter.itemCount - 1 >= list.size) {
      adapter.loadMoreEnd()
      adapter.setEnableLoadMore(false)
    } else {
      loadedCount = adapter.itemCount - 1 + 16
      if (loadedCount >= list.size)
        loadedCount = list.size
      val subList = list.subList(adapter.itemCount - 1, loadedCount)
      adapter.addData(subList)
      adapter.loadMoreComplete()
    }
  }

  /**
   * The fragment is kept rather than its adapter, so each change reads whichever adapter is
   * current.
   */
  class AudioChangeObserver<T> (private val kind: Int, that: AudioListFragment) : Observer<T> {
    private val fragment: AudioListFragment = that

    /**
     * Both kinds refresh the row of the changed item and pass the item as the payload; an item not
     * in the adapter has no row to refresh.
     */
    override fun onChanged(o: T) {
      when (kind) {
        0, 1 -> {
          val audioItem = o as AudioItem?
          val adapter = fragment.audioAdapter
          if (adapter != null && adapter.data.contains(audioItem)) {
            adapter.notifyItemChanged(adapter.data.indexOf(audioItem), audioItem)
          }
        }
        else -> throw NullPointerException()
      }
    }
  }

}
