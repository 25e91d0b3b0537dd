/*
 * Hosts the app's single screen. On creation it builds the shared database, the fragment
 * controller and the main page, starts a network request for ad configuration, loads an
 * interstitial ad, and takes the audio player from a view model so playback survives configuration
 * changes. Back presses follow a fixed priority: the activity's wait overlay, then the player,
 * page and popup fragments, then the main fragment's drawer, and finally an exit dialog. The
 * companion flag isForeground is set in onCreate and onResume and cleared in onPause, and it
 * decides whether a late-loading interstitial may appear. View lookups go through findCachedView,
 * which memoises findViewById per id.
 */
package com.quarolor.amodel1.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import com.facebook.ads.AdSettings
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import app.ads.AdManager
import app.audio.AudioListFragment
import app.main.MainFragment
import com.quarolor.amodel1.common.MyDatabase
import com.quarolor.amodel1.data.AdLoader
import com.quarolor.amodel1.data.AdLoaderCallback
import com.quarolor.amodel1.local.AudioLocalViewModel
import com.quarolor.amodel1.fav.FavListFragment
import app.audio2.AudioPlayer
import com.ringtones.loudly.R

import androidx.fragment.app.Fragment

import java.util.HashMap
import java.util.concurrent.TimeUnit

import net.idik.lib.cipher.so.CipherClient

import okhttp3.OkHttpClient
import okhttp3.Request

import unnamed.ExitDialogClickListener

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Lives in the companion, so there is one value for every instance of this activity rather
         * than one per instance.
         */
        var isForeground: Boolean = true
    }

    private lateinit var fragmentController: FragmentController

    private lateinit var adLoader: AdLoader

    private var musicPlayer: AudioPlayer? = null

    private var viewModel: AudioLocalViewModel? = null

    // Points the player at the favourites before a favourite opens the player page
    val playerActionHandler get() = viewModel

    /**
     * Created on the first findCachedView call; maps a view id to the View that findViewById
     * returned.
     */
    private var viewCache: HashMap<Int, View?>? = null

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.main_activity)

        MainActivity.isForeground = true

        // Create the shared database instance once
        if (MyDatabase.instance == null) {
            synchronized(MyDatabase) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a database.
                if (MyDatabase.instance == null) {
                    MyDatabase.instance = MyDatabase.buildDatabase(this)
                }
            }
        }

        fragmentController = FragmentController(this)
        MainFragment.prepare()
        fragmentController.showPage("Main", 0)

        adLoader = AdLoader(this).apply {
            // A state holder is created only when none exists, so a recreated activity reuses the
            // earlier LiveData.
            AdLoader.state = AdLoader.state ?: MutableLiveData()
            // Each of the connect and read phases fails after 15 seconds. enqueue runs the call
            // off the main thread and reports to AdLoaderCallback, which receives this AdLoader
            // because the block runs inside apply.
            val client = OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .build()
            val request = Request.Builder().url(CipherClient.r1()).build()
            client.newCall(request).enqueue(AdLoaderCallback(this))
        }

        // ViewModelProvider returns the same view model after a rotation, so musicPlayer is the
        // player that onDestroy left playing.
        viewModel = viewModel ?: ViewModelProvider(this).get(AudioLocalViewModel::class.java)
        musicPlayer = viewModel?.getPlayer()

        AdSettings.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")

        MobileAds.initialize(this)

        var interstitial: InterstitialAd? = InterstitialAd(this).apply {
            setAdUnitId(CipherClient.ad1())
        }

        interstitial?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // The ad can finish loading after the activity is paused or closing, so it is
                // shown only while isForeground is true and the activity is not finishing.
                // isForeground is set true in onCreate and onResume, and false in onPause.
                if (isForeground && !isFinishing) interstitial?.show()
            }
        })

        interstitial?.loadAd(AdRequest.Builder().build())
        // The loaded ad is also stored in AdManager.interstitial, so it can be reached outside
        // this activity.
        AdManager.interstitial = interstitial

        // The !! requires the layout to contain R.id.wait. After 5000 ms the overlay is hidden
        // only if it is still visible. If a back press already hid it, the check returns early.
        findCachedView(R.id.wait)!!.postDelayed({
            val vis = findCachedView(R.id.wait)?.visibility
            if (vis != View.VISIBLE) return@postDelayed
            findCachedView(R.id.wait)?.visibility = View.GONE

        }, 5000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player job is cancelled before the media player is stopped and released. mediaPlayer
        // is then set to null so later code does not touch a released player.
        // A configuration change keeps the view model, and its player plays on.
        if (!isChangingConfigurations) musicPlayer?.run {
            playJob?.cancel()
            mediaPlayer?.run {
                if (this.isPlaying) stop()
                release()
            }
            mediaPlayer = null
        }
    }

    override fun onBackPressed() {
        // A visible wait overlay is hidden first, and that back press does nothing else.
        if (findCachedView(R.id.wait)!!.visibility == View.VISIBLE) {
            findCachedView(R.id.wait)?.visibility = View.GONE
            return
        }

        fragmentController.run {
            // Inside the player, a visible inner wait overlay is dismissed first. Otherwise
            // currentItem is cleared before the player is hidden, so the hidden fragment no longer
            // holds the item.
            if (playerFragment?.isVisible == true) {
                val waitOverlay = playerFragment?.findCachedView(R.id.p2_wait)
                if (waitOverlay?.visibility == View.VISIBLE) {
                    waitOverlay.visibility = View.GONE
                } else {
                    playerFragment?.currentItem = null
                    playerFragment?.hideFrg()
                }
                return
            }
            // The page is checked before the popup, so when both are visible one press hides only
            // the page.
            if (pageFragment?.isVisible == true) {
                pageFragment?.hideFrg()
                return
            }
            if (popupFragment?.isVisible == true) {
                popupFragment?.hideFrg()
                return
            }
            if (mainFragment?.isVisible == true) {
                mainFragment?.run {
                    // An open start drawer closes first. Otherwise every branch shows this
                    // activity's exit dialog. The casts throw if a tab slot holds a fragment of
                    // another type.
                    if (drawer.isDrawerOpen(Gravity.START))
                        drawer.closeDrawer(Gravity.START)
                    else if (fragments[0] != null && fragments[0].isVisible)
                        ((fragments[0] as AudioListFragment).activity as MainActivity).showExitDialog()
                    else if (fragments[1] != null && fragments[1].isVisible)
                        ((fragments[1] as FavListFragment).activity as MainActivity).showExitDialog()
                    else
                        (activity as MainActivity).showExitDialog()
                }
            }
        }
    }

    // Commits a transaction on the owning activity's fragment manager that takes this fragment off screen
    private fun Fragment.hideFrg() {
        activity?.supportFragmentManager?.let { manager ->
            val transaction = manager.beginTransaction()
            transaction.hide(this)
            transaction.commit()
        }
    }

    /**
     * Opens a Play Store URL with a VIEW intent. Any exception is caught and ignored, so a failure
     * leaves the user on the current screen.
     */
    fun openStoreLink(appPage: Boolean, appPackage: String) {
        fragmentController.let {
            it.activity?.let { act: Activity ->
                try {
                    val intent = Intent("android.intent.action.VIEW")
                    val sb = StringBuilder()
                    sb.append("https://play.google.com/store/apps/")
                    // For example, appPage true with appPackage "x.y" gives ".../details?id=x.y", and an empty
                    // appPackage falls back to this app's package name. When appPage is false, the developer
                    // page is opened.
                    sb.append(if (appPage) {
                        "details?id="
                    } else {
                        "developer?id="
                    })
                    sb.append(if (appPage) {
                        if (appPackage.isNotEmpty()) {
                            appPackage
                        } else {
                            act.packageName
                        }
                    } else {
                        // For the developer page, the id comes from CipherClient.adp() and
                        // appPackage is not used.
                        CipherClient.adp()
                    })
                    intent.data = Uri.parse(sb.toString())
                    // Without this check, startActivity would throw ActivityNotFoundException when
                    // no installed app can handle the URL.
                    if (intent.resolveActivity(act.packageManager) != null) {
                        act.startActivity(intent)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    fun showExitDialog() {
        fragmentController.let { fmc: FragmentController ->
            AlertDialog.Builder(fmc.activity).run {
                setTitle(R.string.exit)
                setMessage(R.string.exit_message)

                // Both buttons use the same listener class with the fragment controller. The first
                // argument tells them apart: 0 for the stay button, 1 for the exit button.
                val listener = ExitDialogClickListener(0, fmc)
                setPositiveButton(R.string.stay, listener)

                val listener2 = ExitDialogClickListener(1, fmc)
                setNegativeButton(R.string.exit, listener2)
                show()
            }
        }
    }

    /**
     * Passes the page name and typ to the controller unchanged.
     */
    fun showPage(page: String?, typ: Int) {
        fragmentController
            .showPage(page, typ)

    }

    public override fun onPause() {
        super.onPause()
        // Cleared here so that an interstitial that finishes loading while the activity is paused
        // is not shown.
        isForeground = false
    }

    public override fun onResume() {
        super.onResume()
        isForeground = true
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // A stored null counts as absent for getOrPut, so an id that was not found is looked up
        // again on every call and not cached.
        return viewCache!!.getOrPut(id) {
            findViewById(id)
        }
    }
}
