/*
 * Shows a web page in a WebView under a toolbar with up navigation, with a progress bar visible
 * while each page loads. onCreateView makes this toolbar the activity's action bar and configures
 * zoom, caching and file access. It then installs a client that keeps every navigation inside the
 * WebView and loads the address from CipherClient.pr(). onDestroyView empties, detaches and
 * destroys the WebView and nulls the field, so no WebView is held between views.
 */
package app.ui.web

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ringtones.loudly.R
import net.idik.lib.cipher.so.CipherClient

class SecurityWebFragment : Fragment() {
    private lateinit var progressBar: ProgressBar
    private var webView: WebView? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.privacy_page, container, false)
        progressBar = root.findViewById(R.id.pri_pbar)
        val toolbar = root.findViewById<Toolbar>(R.id.security_toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowTitleEnabled(false)
        }
        setHasOptionsMenu(true)
        // The navigation icon acts like the back button of the host activity.
        toolbar.setNavigationOnClickListener {
            if (activity != null) {
                activity!!.onBackPressed()
            }
        }
        webView = root.findViewById(R.id.security_webView)
        val webSettings = webView!!.getSettings()
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setSupportZoom(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(false)
        // A cached copy is used even if expired; the network is used only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        webSettings.setAllowFileAccess(true)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setLoadsImagesAutomatically(true)
        webSettings.setDefaultTextEncodingName("utf-8")
        if (webView != null) {
            webView!!.setWebViewClient(object : WebViewClient() {
                // Loading the URL here and returning true keeps links inside this WebView instead
                // of handing them to other apps.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    view?.loadUrl(url)
                    return true
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // This runs for every page start, including followed links, and onPageFinished
                    // hides the bar again.
                    progressBar.setVisibility(View.VISIBLE)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.setVisibility(View.GONE)
                }
            })
        }
        // The page address is provided by the native cipher library
        webView?.loadUrl(CipherClient.pr())
        return root
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clear, detach and release the WebView
        if (webView != null) {
            // The blank page replaces the current content, and history is cleared before the view
            // is detached and destroyed; removal must come before destroy. The cast throws if the
            // WebView has no parent.
            webView!!.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView!!.clearHistory()
            (webView!!.getParent() as ViewGroup).removeView(webView)
            webView!!.destroy()
            // Nulling the field makes later calls skip this block.
            webView = null
        }
    }
}
