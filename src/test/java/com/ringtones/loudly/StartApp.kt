/*
 * GraphicsMode NATIVE makes Robolectric draw with real graphics, so the decor view actually
 * renders into the bitmap. The server listens on the loopback address at port 8099. It is stopped
 * in finally even when launching, waiting or writing fails.
 */
package com.ringtones.loudly

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.ConfigServer
import java.io.File
import java.io.FileOutputStream

// The README's start command, not a test: starts the stand-in server and the app, lets it settle,
// prints what is on screen and saves target/screen.png
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Binding throws an IOException if port 8099 is already taken, and that happens before the
        // app starts.
        val server = ConfigServer.start(8099, File("stubs/server"))
        try {
            val activity = App.launch()
            // The pager's first child is taken to be the page that holds the ringtone list.
            val list = activity.findViewById<ViewPager>(R.id.main_List).getChildAt(0).findViewById<RecyclerView>(R.id.commenlist)
            App.waitFor { list.childCount > 1 }
            val fragments = activity.supportFragmentManager.fragments
            // Only fragments that are visible and placed directly in R.id.container count as pages
            // shown.
            println("Pages shown: " + fragments.filter { it.isVisible && it.view?.parent == activity.findViewById(R.id.container) }.joinToString { it.javaClass.simpleName })
            val tabs = activity.findViewById<TabLayout>(R.id.main_tab)
            println("Tabs: " + (0 until tabs.tabCount).joinToString { tabs.getTabAt(it)!!.text!! })
            println("Wait overlay: " + if (activity.findViewById<View>(R.id.wait).visibility == View.VISIBLE) "shown" else "gone")
            for (i in 0 until list.childCount) {
                val row = list.getChildAt(i)
                // Rows without a name view, such as the load-more footer, are skipped.
                val name = row.findViewById<TextView>(R.id.rtones_item_name) ?: continue
                println("Row: " + name.text + "  " + row.findViewById<TextView>(R.id.rtones_item_time).text)
            }
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // PNG is lossless, so the quality of 100 is ignored; the target folder must already
            // exist.
            FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/screen.png")
        } finally {
            server.stop(0)
        }
    }
}
