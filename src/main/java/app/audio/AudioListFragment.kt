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
import app.local.AudioLocalViewModel
import app.model.AudioDetail
import app.model.AudioItem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.ads.InterstitialAd
import com.quarolor.amodel1.audiolist.AudioListAdapter
import com.quarolor.amodel1.main.MainActivity
import com.ringtones.loudly.R

import i.b.o.i.l_2
import i.b.p.l0
import i.o.q
import i.o.x
import i.o.y
import i.o.z

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import net.idik.lib.cipher.so.CipherClient

class AudioListFragment : i.m.d.l_2(),
    BaseQuickAdapter.RequestLoadMoreListener,
    l0.b_2 {
  private var playerViewModel: AudioPlayer? = null
  private var audioList: MutableList<AudioItem>? = null
  private var localViewModel: AudioLocalViewModel? = null
  private var listViewModel: AudioListViewModel? = null
  private var audioAdapter: AudioListAdapter? = null
  private lateinit var firstView: RecyclerView
  private var selectedItem: AudioDetail? = null
  private var loadedCount = 0
  private var favoriteKey: String? = null
  private lateinit var mInterstitialAd: InterstitialAd
  private var mainPromptShown = false
  private var adRequested = true

  override fun O(savedInstanceState: Bundle?) {
    super.O(savedInstanceState)
    val activity = j() ?: return
    if (j() != null) {
      mInterstitialAd = InterstitialAd(n(), CipherClient.ad2())
      mInterstitialAd.buildLoadAdConfig().withAdListener(InterstitialAdListener(this))
      mInterstitialAd.loadAd()
      adRequested = true
    }
    localViewModel =
      localViewModel ?: obtainViewModel(activity.l(), activity.i(), AudioLocalViewModel::class.java)
    listViewModel =
      listViewModel ?: obtainViewModel(l(), i(), AudioListViewModel::class.java)
    playerViewModel = localViewModel?.getAudioPlayer()
    listViewModel?.let { viewModel ->
      // Reuse the repository if there is one, then start loading into an emptied cache.
      val repository = viewModel.repository ?: AudioRepository(viewModel.dataSource)
      viewModel.repository = repository
      viewModel.liveBeans = repository.beans!!
      // The cache is emptied before the IO task starts so the new load does not mix with entries
      // from an earlier run.
      repository.cache.clear()
      GlobalScope.launch(Dispatchers.IO, block = AudioLoadTask(repository))
    }

    listViewModel ?.liveBeans ?.d(this, { list: List<AudioItem> ->
      if (list.size > 0) {
        audioList = audioList ?: ArrayList()
        // The list is refilled in place so localViewModel.currentList, which holds the same
        // instance, sees the new contents.
        audioList!!.clear()
        audioList!!.addAll(list)
        localViewModel?.currentList = audioList

        if (audioAdapter == null) {
          initListAdapter()
        } else {
          audioAdapter?.data?.clear()
          // The first page is always the first 18 entries, so subList throws if a non-empty list
          // has fewer than 18 items.
          val subAudio = audioList?.subList(0, 18)
          if (subAudio != null) {
            audioAdapter?.addData(subAudio)
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !mainPromptShown) {
              (j() as MainActivity).showPage("Main", 6)
              mainPromptShown = true
            }
          }
        }
      }
    })

    playerViewModel?.startedEvent?.d(activity, AudioChangeObserver<AudioItem>(
      0,
      this))

    playerViewModel?.stoppedEvent?.d(activity, AudioChangeObserver<AudioItem>(
      1,
      this))
  }

  // Same lookup as the lifecycle ViewModelProvider: reuse the stored instance or create and store a new one.
  @Suppress("UNCHECKED_CAST")
  private fun <T : x> obtainViewModel(store: z, factory: y.b_2, modelClass: Class<T>): T {
    val canonicalName = modelClass.canonicalName
      ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
    // The key format matches the default key used by the lifecycle ViewModelProvider, so instances
    // are shared with lookups made through it.
    val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
    var viewModel: x? = store.a[key]
    // A stored instance of the right class is reused, and a factory of type y.e gets it passed to
    // b before it is returned.
    if (modelClass.isInstance(viewModel)) {
      if (factory is y.e) {
        factory.b(viewModel)
      }
    } else {
      viewModel = if (factory is y.c) factory.c(key, modelClass) else factory.a(modelClass)
      // A previous ViewModel stored under the same key is replaced, and its cleanup method is
      // called on the old instance.
      store.a.put(key, viewModel)?.a()
    }
    return viewModel as T
  }

  override fun S(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val rootView = inflater.inflate(R.layout.feowlk, container, false)
    firstView = rootView.findViewById(R.id.commenlist)
    if (audioAdapter == null) {
      initListAdapter()
    }
    val emptyView = inflater.inflate(R.layout.hwjyki, firstView.parent as ViewGroup, false)

    firstView.adapter = audioAdapter
    audioAdapter?.setOnLoadMoreListener(this, firstView)
    audioAdapter?.setEmptyView(emptyView)
    emptyView.findViewById<AppCompatTextView>(R.id.empty_tv)?.text = "loading...."

    return rootView
  }

  override fun T() {
    // Releasing the list here makes later load-more requests return early until the observer fills
    // it again.
    J = true
    audioList = null
  }

  override fun U() {
    J = true
    // Dropping the adapter makes the next view creation build a new one from the current
    // audioList.
    audioAdapter = null
  }

  override fun d0() {
    J = true
  }

  override fun i0() {
    J = true
  }

  override fun onMenuItemClick(item: MenuItem?): Boolean {
    when (item?.itemId) {
      R.id.share -> {
        localViewModel?.getShareEvent()?.b(null)
      }
      R.id.favorition -> {
        // A non-empty favoriteKey means the item is already a favorite, so the menu item takes the
        // FavoriteAddTask branch; otherwise the selected item is required and the click returns
        // false without it.
        if(favoriteKey != null && favoriteKey!!.isNotEmpty()) {
          GlobalScope.launch(Dispatchers.IO, block = FavoriteAddTask(this))
          Toast.makeText(n(), A(R.string.zzcezl), Toast.LENGTH_SHORT).show()
        } else {
          GlobalScope.launch(Dispatchers.IO, block = FavoriteToggleTask(
            selectedItem ?: return false, this))
          Toast.makeText(n(), A(R.string.rcpxka), Toast.LENGTH_SHORT).show()
        }
      }
    }
    return false
  }

  private fun initListAdapter() {
    var index = -1
    audioAdapter = AudioListAdapter().apply {
      setEnableLoadMore(true)
      if (audioList != null && audioList!!.size > 2) {
        val originalList = audioList
        // The guard only checks for more than 2 items, but the slice always takes 18, so a list of
        // 3 to 17 items throws here.
        val subList = originalList!!.subList(0, 18)
        addData(subList)
      }
    }

    audioAdapter?.setOnItemChildClickListener { _, view, position ->
      when (view?.id) {
        R.id.rtones_item_play -> {
          index = position
          playerViewModel?.setTracks(audioList)
          val item = audioList ?.get(index) ?: return@setOnItemChildClickListener
          playerViewModel?.play(item)
        }
        R.id.rtones_item_next -> {
          val item = audioList?.get(position)
          selectedItem = item?.detail
          GlobalScope.launch(Dispatchers.IO, block = {
            val itemId = selectedItem
            val audioId = itemId?.id
            val key = if (itemId != null && audioId != null && localViewModel != null) {
              // favoriteKey is looked up off the main thread and decides the title and icon of
              // menu item 1 and the action that item takes when clicked.
              localViewModel?.findFavoriteKey(audioId)
            } else null
            favoriteKey = key
            val popupMenu = l0(
              u0(),
              view)
            popupMenu.e = this@AudioListFragment
            popupMenu.a().inflate(R.menu.list_menu, popupMenu.b)
            if (favoriteKey != null && favoriteKey?.isNotEmpty() == true) {
              // Index 1 assumes the favorite entry is the second item in list_menu.
              popupMenu.b.getItem(1).setTitle(R.string.axajoe)
              popupMenu.b.getItem(1).setIcon(R.drawable.bzxvez)
            } else {
              popupMenu.b.getItem(1).setTitle(R.string.xrrulb)
              popupMenu.b.getItem(1).setIcon(R.drawable.mejobz)
            }
            val nonCanOpenJust = Ref.ObjectRef<l_2>()
            nonCanOpenJust.element = l_2(
              u0(),
              popupMenu.b,
              view).apply { d(true) }
            // The popup is shown on the main thread.
            GlobalScope.launch(Dispatchers.Main, block = PopupMenuTask(nonCanOpenJust))
            cancel()
          })

        }
      }
    }

    audioAdapter?.setOnItemClickListener { _, _, position ->
      playerViewModel?.startedEvent?.g(audioList?.get(position))
      val audioListByCategory = localViewModel?.currentList
      // currentList is replaced only when it differs from the shown list, by equality or size.
      if (audioListByCategory != audioList ||
              audioListByCategory?.size != audioList?.size)
        localViewModel?.currentList = audioList

      // shouldShowAd lives in the companion object, so the alternation carries over between
      // fragment instances.
      if (mInterstitialAd.isAdLoaded && shouldShowAd) {
        mInterstitialAd.show()
      } else {
        // A new ad load is started only when no ad is loaded and adRequested is false.
        if (!mInterstitialAd.isAdLoaded && !adRequested) {
          mInterstitialAd.loadAd()
        }
        (j() as MainActivity?)?.showPage("Two", 0)
      }
      // The interstitial is offered on every other item click.
      shouldShowAd = !shouldShowAd
    }

  }

  companion object {
    private var shouldShowAd = true
  }

  override fun onLoadMoreRequested() {
    val adapter = audioAdapter ?: return
    val list = audioList ?: return

    // itemCount counts the load-more footer as one extra row, so itemCount - 1 is the number of
    // audio rows already shown.
    if (adapter.itemCount - 1 >= list.size) {
      adapter.loadMoreEnd()
      adapter.setEnableLoadMore(false)
    } else {
      // Each page adds up to 16 rows, clamped to the list size; with 18 rows shown and 40 items,
      // the next slice is 18 until 34.
      loadedCount = adapter.itemCount - 1 + 16
      if (loadedCount >= list.size)
        loadedCount = list.size
      val subList = list.subList(adapter.itemCount - 1, loadedCount)
      adapter.addData(subList)
      adapter.loadMoreComplete()
    }
  }

  class AudioChangeObserver<T> (private val kind: Int, that: AudioListFragment) : q<T> {
    private val fragment: AudioListFragment = that

    /**
     * Both kinds refresh the row of the changed item and pass the item as the payload; an item not
     * in the adapter gives index -1.
     */
    override fun a(o: T) {
      when (kind) {
        0, 1 -> {
          val audioItem = o as AudioItem?
          val adapter = fragment.audioAdapter
          if (adapter != null && adapter.itemCount > 0) {
            adapter.notifyItemChanged(adapter.data.indexOf(audioItem), audioItem)
          }
        }
        else -> throw NullPointerException()
      }
    }
  }

}
