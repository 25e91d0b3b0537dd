/*
 * Shows a list of AppInfo items from AppListViewModel in a RecyclerView, with a loading view that
 * reloads when tapped. onCreate starts the load and observes the items LiveData and the shared
 * AdLoader.state. A non-empty list is pushed into the adapter. A null or empty list swaps the
 * loading text for a failure message. onCreateView inflates the views and attaches the adapter,
 * creating it if the observer has not. onDestroyView drops the adapter, and the next setupAdapter
 * refills it from the retained items. Tapping an item asks MainActivity to open a store link for
 * that item's package name.
 */
package app.ui.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quarolor.amodel1.main.MainActivity
import com.quarolor.amodel1.recommend.AppListAdapter
import com.ringtones.loudly.R
import com.quarolor.amodel1.data.AdLoader
import app.model.AppInfo

class AppListFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private var adapter: AppListAdapter? = null
    private var viewModel: AppListViewModel? = null
    private var items: MutableList<AppInfo>? = null
    private var emptyView: View? = null
    private var emptyTextView: AppCompatTextView? = null
    private var viewCache: HashMap<Int, View?>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading is set up only when the fragment is attached; otherwise viewModel stays null,
        // and tapping the loading view does nothing.
        if (activity != null) {
            viewModel = AppListViewModel()
            viewModel!!.load()
            if (viewModel!!.itemsLiveData != null) {
                viewModel!!.itemsLiveData!!
                    .observe(this, Observer { appInfos ->
                        if (appInfos != null && appInfos.size > 0) {
                            items = appInfos
                            // The adapter may be missing here, for example after onDestroyView
                            // cleared it, so one is created before the new data is set.
                            if (adapter == null) {
                                setupAdapter()
                            }
                            adapter?.setNewData(items)
                        } else {
                            emptyTextView?.setText(getString(R.string.datafail))
                        }
                    })
            }
            if (AdLoader.state != null) {
                AdLoader.state!!
                    .observe(this, Observer { result ->
                        if (result != null && result == 1 && viewModel != null) {
                            viewModel!!.retry()
                        }
                        AdLoader.state = null
                    })
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.list_page, container, false)
        recyclerView = root.findViewById(R.id.commenlist)
        // The parent is passed only for layout params (attach is false); the adapter shows this
        // view while its data is empty.
        emptyView = inflater.inflate(R.layout.loading_view, (recyclerView.getParent() as ViewGroup), false)
        emptyTextView = emptyView?.findViewById(R.id.empty_tv)
        if (adapter == null) {
            setupAdapter()
        }
        recyclerView.setAdapter(adapter)
        adapter?.setEmptyView(emptyView)
        // The tap reloads through the view model and shows loading text on the label, found
        // through the cached root lookup.
        emptyView?.setOnClickListener(View.OnClickListener {
            viewModel?.load()
            (getViewById(R.id.empty_tv) as AppCompatTextView?)?.setText("loading....")
        })
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        items?.clear()
        items = null
        adapter = null
        viewModel = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
        // Cached views belong to the destroyed view tree, so they are dropped before the next
        // onCreateView.
        viewCache?.clear()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    // Looks up a view in the fragment's root view and caches it by id
    private fun getViewById(id: Int): View? {
        // The cache is created lazily. With no root view, null is returned and nothing is cached.
        // An id stored as null is searched again on the next call.
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view: View? = viewCache!!.get(id)
        if (view == null) {
            val root = this.view
            if (root == null) {
                return null
            }
            view = root.findViewById(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    fun setupAdapter() {
        adapter = AppListAdapter(this)
        // When items were loaded earlier, such as when the adapter is rebuilt after onDestroyView,
        // the new adapter is filled at once.
        if (items != null && items!!.size > 0) {
            adapter?.setNewData(items)
        }
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            // The cast throws if the host is not a MainActivity, and `!!` throws if the item or
            // its packageName is null.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                (activity as MainActivity).openStoreLink(
                    true,
                    this@AppListFragment.adapter?.getItem(position)?.packageName!!
                )
            }
        })
    }
}
