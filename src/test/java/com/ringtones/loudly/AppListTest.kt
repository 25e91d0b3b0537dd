/*
 * Serves stub files from a local ConfigServer and points the app's config address at it through
 * the r1 system property. Each test launches a fresh activity and waits until the config request
 * has posted a state. It then checks the More tab or the S page: the served names, the store
 * intent a tap starts, and the failure text when the server is down or answers with a page that is
 * not JSON.
 */
package com.ringtones.loudly

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ui.list.AppListFragment
import com.quarolor.amodel1.data.AdLoader
import com.quarolor.amodel1.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ConfigServer
import java.io.File

// The recommended apps from the config request: the "More" tab and the toolbar's "S" page
@RunWith(RobolectricTestRunner::class)
class AppListTest {
    /**
     * Port 0 takes any free port; the tests read the real one from server.address.
     */
    private val server = ConfigServer.start(0, File("stubs/server"))
    /**
     * Saved so that restore can put the property back for the next test.
     */
    private val defaultAddress = System.getProperty("r1")

    @After
    fun restore() {
        server.stop(0)
        System.setProperty("r1", defaultAddress)
    }

    private fun launch(address: String): MainActivity {
        // Set before launching, since the config request is made at start.
        System.setProperty("r1", address)
        // A non-null value means either outcome, 0 or 1, has arrived.
        return App.launch().also { App.waitFor { AdLoader.state?.value != null } }
    }

    /**
     * Only an AppListFragment whose view exists counts, since its view appears only once the page
     * is shown.
     */
    private fun appList(activity: MainActivity) = activity.supportFragmentManager.fragments
        .firstOrNull { it is AppListFragment && it.view != null }?.view

    private fun moreTab(address: String): View {
        val activity = launch(address)
        // Index 2 selects the tab holding the AppListFragment, whose view is created only once the
        // pager reaches it.
        activity.findViewById<ViewPager>(R.id.main_List).currentItem = 2
        App.waitFor { App.tab<AppListFragment>().view != null }
        return App.tab<AppListFragment>().view!!
    }

    /**
     * Rows are the list's children that are TextViews; other children are skipped.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).mapNotNull { list.getChildAt(it) as? TextView }

    @Test
    fun moreTabListsTheServedAppsAndATapAsksForItsStorePage() {
        val tab = moreTab("http://127.0.0.1:${server.address.port}/apps.json")
        val list = tab.findViewById<RecyclerView>(R.id.commenlist)
        // Expects the two apps the stub serves, in their served order.
        App.waitFor { rows(list).size == 2 }
        assertEquals(listOf("Loud Alarm Clock", "Notification Sounds"), rows(list).map { it.text.toString() })
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.notificationsounds"))
        val activity = tab.context as android.app.Activity
        // Registers an app for the store intent so that startActivity resolves and is recorded.
        App.handle(activity, store)
        rows(list)[1].performClick()
        // The tap on the second row must open the store page for that app's package.
        assertEquals(store.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun toolbarIconOpensTheAppsPageAndBackClosesIt() {
        val activity = launch("http://127.0.0.1:${server.address.port}/apps.json")
        activity.findViewById<View>(R.id.m_s).performClick()
        App.waitFor { appList(activity)?.isShown == true }
        val list = appList(activity)!!.findViewById<RecyclerView>(R.id.commenlist)
        App.waitFor { rows(list).size == 2 }
        activity.onBackPressed()
        App.waitFor { appList(activity)?.isShown == false }
    }

    @Test
    fun withTheServerDownTheTabSaysTheListFailed() {
        val port = server.address.port
        // Stopped before launch, so the request fails to connect, onFailure posts 0 and apps stays
        // null.
        server.stop(0)
        val tab = moreTab("http://127.0.0.1:$port/apps.json")
        // Also waits for the empty text, which the tab fills in after the state arrives.
        App.waitFor { AdLoader.apps == null && tab.findViewById<TextView>(R.id.empty_tv).text.isNotEmpty() }
        assertEquals(tab.context.getString(R.string.datafail), tab.findViewById<TextView>(R.id.empty_tv).text.toString())
    }

    @Test
    fun unreadableAnswerLeavesNoList() {
        // privacy.html is served but is not a JSON array, so parsing fails and apps stays null.
        val tab = moreTab("http://127.0.0.1:${server.address.port}/privacy.html")
        // A null state also ends the wait, so the assertions below decide the outcome.
        App.waitFor { AdLoader.state == null || AdLoader.state?.value == 0 }
        assertEquals(null, AdLoader.apps)
        assertEquals(tab.context.getString(R.string.datafail), tab.findViewById<TextView>(R.id.empty_tv).text.toString())
    }
}
