/*
 * Robolectric tests of the activity from App.launch(); JUnit makes a fresh test instance for each
 * test, so each test works on its own launch. They check the starting screen, the privacy page
 * opened from the drawer, and the back key, which closes an open drawer before it brings up the
 * exit dialog. Steps that depend on queued work wait through App.waitFor for a visible result
 * instead of asserting at once.
 */
package com.ringtones.loudly

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.quarolor.amodel1.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The start, the drawer's pages, the exit dialog and back
@RunWith(RobolectricTestRunner::class)
class MainPageTest {
    private val activity = App.launch()

    /**
     * isShown also needs every ancestor to be visible, and a view that is not in the layout gives
     * false instead of failing.
     */
    private fun pageShown(id: Int) = activity.findViewById<View>(id)?.isShown == true

    @Test
    fun startsOnTheMainPageWithItsTabsAndDrawer() {
        assertEquals(View.GONE, activity.findViewById<View>(R.id.wait).visibility)
        val tabs = activity.findViewById<TabLayout>(R.id.main_tab)
        // Tab titles are compared as one list, so a missing, extra or reordered tab fails the
        // test.
        assertEquals(listOf("Ringtones", "Favourites", "More"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val menu = activity.findViewById<NavigationView>(R.id.main_nav).menu
        assertEquals(listOf(R.id.nav_prvacypolice, R.id.nav_review, R.id.nav_google, R.id.nav_finish),
            (0 until menu.size()).map { menu.getItem(it).itemId })
    }

    @Test
    fun privacyItemOpensThePageOnTheConfiguredAddressAndBackClosesIt() {
        activity.findViewById<NavigationView>(R.id.main_nav).menu.performIdentifierAction(R.id.nav_prvacypolice, 0)
        App.waitFor { pageShown(R.id.security_webView) }
        // Robolectric's shadow records the URL the WebView was asked to load, so this passes
        // without fetching the page.
        assertEquals(System.getProperty("pr"), shadowOf(activity.findViewById<WebView>(R.id.security_webView)).lastLoadedUrl)
        // to the background and back, the page is still there
        App.controller.pause().stop().restart().resume()
        assertEquals(System.getProperty("pr"), shadowOf(activity.findViewById<WebView>(R.id.security_webView)).lastLoadedUrl)
        activity.onBackPressed()
        App.waitFor { !pageShown(R.id.security_webView) }
        assertTrue(pageShown(R.id.main_tab))
    }

    /**
     * Waits both for the dialog to show and for the click to dismiss it, so a later call finds its
     * own new dialog as the latest one.
     */
    private fun exitDialogButton(which: Int) {
        activity.onBackPressed()
        App.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        App.waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
    }

    @Test
    fun backOnTheMainPageClosesAnOpenDrawerFirstThenAsksToExit() {
        val drawer = activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.main_drawer)
        drawer.openDrawer(android.view.Gravity.START, false)
        activity.onBackPressed()
        // the drawer slides shut as it is drawn
        App.waitFor { drawer.computeScroll(); !drawer.isDrawerOpen(android.view.Gravity.START) }
        // The first back press only closed the drawer, so no dialog may exist yet.
        assertEquals(null, ShadowDialog.getLatestDialog())
        exitDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The positive button keeps the app running; only the negative one finishes the activity.
        assertFalse(activity.isFinishing)
        exitDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }
}
