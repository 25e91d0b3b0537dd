package com.quarolor.amodel1.main

import androidx.fragment.app.Fragment
import app.main.MainFragment
import app.ui.list.AppListFragment
import app.ui.web.SecurityWebFragment
import com.quarolor.amodel1.player.PlayerFragment
import com.ringtones.loudly.R

// The activity's pages: "Main", the player "Two", the privacy page "Three" and the popup "S"
class FragmentController(val activity: MainActivity) {
    var mainFragment: MainFragment? = null
    var playerFragment: PlayerFragment? = null
    var pageFragment: SecurityWebFragment? = null
    var popupFragment: AppListFragment? = null

    // Shows the page over the ones below it, adding it the first time
    fun showPage(page: String?, typ: Int) {
        // Main is reused from MainFragment.prepared; when that is unset the call does nothing.
        val fragment: Fragment = when (page) {
            "Main" -> mainFragment ?: MainFragment.prepared?.also { mainFragment = it } ?: return
            "Two" -> playerFragment ?: PlayerFragment().also { playerFragment = it }
            "Three" -> pageFragment ?: SecurityWebFragment().also { pageFragment = it }
            "S" -> popupFragment ?: AppListFragment().also { popupFragment = it }
            else -> return
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
        // show keeps an added page's state; add happens once, into the container.
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.container, fragment)
        // Other pages are not hidden; only this one changes.
        transaction.commit()
    }
}
