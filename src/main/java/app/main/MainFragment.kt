/*
 * Builds the main screen: a toolbar with a navigation drawer, and three tabs bound to a ViewPager
 * of child fragment pages. onCreate fills titles and fragments, and onCreateView inflates the
 * layout and keeps the toolbar and drawer. onActivityCreated then wires the drawer toggle, the
 * tabs and the pager, so it relies on both earlier callbacks having run. Drawer choices and the
 * m_s image click are passed on to the host, which is cast to MainActivity without a check.
 */
package app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.ads.AdManager
import app.audio.AudioListFragment
import com.quarolor.amodel1.fav.FavListFragment
import app.ui.list.AppListFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.quarolor.amodel1.main.MainActivity
import com.ringtones.loudly.R

class MainFragment : Fragment(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var titles: Array<String>

    private lateinit var pagerAdapter: MainPagerAdapter
    lateinit var drawer: DrawerLayout
    private lateinit var toolbar: Toolbar

    /**
     * The page order here must match titles and the tab order added in onActivityCreated:
     * ringtones, favourites, more.
     */
    val fragments = ArrayList<Fragment>()


    companion object {
        // The page that FragmentController shows as "Main", made before the first showPage call
        var prepared: MainFragment? = null

        // Replaces any earlier prepared instance with a new fragment that is not yet attached.
        fun prepare() {
            prepared = MainFragment()
        }

        fun getScreenName(): String {
            return "Main"
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The toggle needs drawer and toolbar, which are set in onCreateView before this callback
        // runs.
        val toggle = ActionBarDrawerToggle(
            activity,
            drawer,
            toolbar,
            R.string.drawer_open,
            R.string.drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        requireView().findViewById<NavigationView>(R.id.main_nav).setNavigationItemSelectedListener(this)

        requireView().findViewById<TabLayout>(R.id.main_tab).also {
            var tab = it.newTab()
            tab.setText(R.string.ringtones)
            // The second argument selects the tab only while the layout is still empty, so the
            // ringtones tab starts selected.
            it.addTab(tab, it.tabCount == 0)

            tab = it.newTab()
            tab.setText(R.string.favourites)
            it.addTab(tab, it.tabCount == 0)

            tab = it.newTab()
            tab.setText(R.string.more)
            it.addTab(tab, it.tabCount == 0)

            // The child fragment manager hosts the pages inside this fragment.
            pagerAdapter = MainPagerAdapter(childFragmentManager, fragments, titles)
            val viewPager = requireView().findViewById<ViewPager>(R.id.main_List)
            viewPager.adapter = pagerAdapter
            // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the labels
            // shown come from titles.
            it.setupWithViewPager(viewPager)
        }
        requireView().findViewById<AppCompatImageView>(R.id.m_s).setOnClickListener {
            val main = activity as MainActivity
            // The ad is requested before the switch to page "S" with argument 0.
            AdManager.showAd()
            main.showPage("S", 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These getString calls need the fragment attached, which holds by onCreate.
        titles = arrayOf(getString(R.string.ringtones), getString(R.string.favourites), getString(R.string.more))

        fragments.add(AudioListFragment())
        fragments.add(FavListFragment())
        fragments.add(AppListFragment())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.main_page, container, false)
        toolbar = view.findViewById(R.id.main_toolbar)
        drawer = view.findViewById(R.id.main_drawer)
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_prvacypolice -> (activity as MainActivity).showPage("Three", 0)
            R.id.nav_review -> (activity as MainActivity).openStoreLink(true, "")
            R.id.nav_finish -> (activity as MainActivity).showExitDialog()
            R.id.nav_google -> (activity as MainActivity).openStoreLink(false, "")
        }
        // The drawer closes after any item, even one no branch matches; returning false leaves the
        // item unmarked as selected.
        requireView().findViewById<DrawerLayout>(R.id.main_drawer).closeDrawer(GravityCompat.START)
        return false
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()

    }
}
