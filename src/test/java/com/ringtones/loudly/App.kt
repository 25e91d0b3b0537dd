package com.ringtones.loudly

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.main.MainFragment
import com.quarolor.amodel1.common.MyDatabase
import com.quarolor.amodel1.data.AdLoader
import com.quarolor.amodel1.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

// Starts the app as the device would, for the tests and the README's start command
object App {
    // The started activity's controller, to send it to the background and back
    lateinit var controller: ActivityController<MainActivity>

    // Robolectric's MediaPlayer knows a file's duration only when told: each bundled WAV's, from its header
    fun prepareMedia(context: Context) {
        // Every asset descriptor maps to a key by its start offset, the same key addMediaInfo
        // registers.
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        for (name in context.assets.list("data")!!) {
            // A canonical WAV header is 44 bytes, and the audio data follows it.
            val header = ByteArray(44).also { context.assets.open("data/$name").use { s -> s.read(it) } }
            // Bytes per second sit at offset 28, little-endian.
            val byteRate = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(28)
            context.assets.openFd("data/$name").use {
                // Duration in ms is data bytes times 1000 over byte rate: 88244 bytes at 88200 B/s
                // gives 1000.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + it.startOffset),
                    ShadowMediaPlayer.MediaInfo(((it.length - 44) * 1000 / byteRate).toInt(), 0))
            }
        }
    }

    // A fresh start: the app's statics outlive one test in Robolectric's sandbox
    fun launch(): MainActivity {
        // Cleared so this test builds its own database, config result and main page.
        MyDatabase.instance = null
        AdLoader.state = null
        AdLoader.apps = null
        MainFragment.prepared = null
        // lifecycle keeps the first Application for its view model factory; each test has its own
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        controller = Robolectric.buildActivity(MainActivity::class.java)
        // Before setup, so the durations are known when the ringtones load.
        prepareMedia(controller.get())
        controller.setup()
        // Six seconds of main-thread time lets the tasks posted at start-up run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        return controller.get()
    }

    // The main page's tab of that class
    inline fun <reified T : Fragment> tab() = MainFragment.prepared!!.fragments.first { it is T } as T

    // An app on the device that takes the intent
    fun handle(context: Context, intent: Intent) = shadowOf(context.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "handler"; name = "handler.Page" } })

    // Runs the main thread until the app's background work makes the condition true
    fun waitFor(condition: () -> Boolean) {
        // Ten seconds of wall time, since background threads run on the real clock.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // Gives the background threads time between idles.
            Thread.sleep(20)
        }
    }
}
