/*
 * Displays one grammar lesson as HTML in a WebView, with an optional second page (urlEn) reachable
 * through a tab. switch_ packs url, urlEn and title into the arguments, onCreate unpacks them, and
 * onViewCreated calls intiView, which turns each file name into a file URI and wires the tab
 * clicks to loadWenView. loadWenView reapplies the WebView settings and clients on every call,
 * loads the given URI and hides the progress bar once loading reports 100. The title is posted
 * again on the default EventBus at each resume.
 */
package com.renvevan.uiapp.ui.lessons_html

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.renvevan.uiapp.R
import com.renvevan.uiapp.custom.NSWebViewClient
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.utils.AnalyticsUtils
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.net.URI

class ViewLessonsGrammarFragment : Fragment() {
    /**
     * These hold file names relative to an html folder, and each is empty when its argument is
     * missing.
     */
    var url = ""
    var urlEn = ""
    var title = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must already be set, as switch_ does; for an instance created without them
        // the !! throws.
        url = arguments!!.getString("url", "")
        urlEn = arguments!!.getString("urlEn", "")
        title = arguments!!.getString("title", "")
        AnalyticsUtils.initCrashlytics(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_view_lessons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            intiView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun intiView() {
        // Prefer an html file stored in the app's data folder, otherwise fall back to the bundled asset
        val uri = "file://" + if (File(
                URI.create(
                    "file:///data/data/" + AppLayer.getInstance().PACKET_NAME + "/html/" + url
                ).path
            ).exists()
        ) "/data/data/" + AppLayer.getInstance().PACKET_NAME + "/html/" + url else "/android_asset/html/$url"
        // urlEn is resolved the same way, but uriEn is only loaded when the package is not the one
        // checked below and urlEn is non-empty, because otherwise the tab bar is hidden.
        val uriEn = "file://" + if (File(
                URI.create(
                    "file:///data/data/" + AppLayer.getInstance().PACKET_NAME + "/html/" + urlEn
                ).path
            ).exists()
        ) "/data/data/" + AppLayer.getInstance().PACKET_NAME + "/html/" + urlEn else "/android_asset/html/$urlEn"
        Log.e("uriEn", "$uriEn $url")
        // For this one package name, the tab bar and the divider are hidden, only the primary page
        // is shown and no tab listeners are attached.
        if (AppLayer.getInstance().PACKET_NAME == "com.obnelor.learnenglish") {
            requireView().findViewById<LinearLayout>(R.id.btnTab).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.viewLine).visibility = View.GONE
            loadWenView(uri)
        } else {
            // The primary page loads first in either branch, and the tab highlight keeps the
            // layout's colors until a tab is tapped.
            loadWenView(uri)
            if (TextUtils.isEmpty(this.urlEn)) {
                requireView().findViewById<LinearLayout>(R.id.btnTab).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.viewLine).visibility = View.GONE
            }
            // Each tab reloads its page and swaps the highlight: the chosen tab's indicator gets
            // colorPrimary and the other gets green_gray.
            requireView().findViewById<TextView>(R.id.btnTabDeutsch).setOnClickListener {
                Log.e("url Deutsch", " " + this.url)
                loadWenView(uri)
                requireView().findViewById<View>(R.id.viewDeutsch).setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.colorPrimary
                    )
                )
                requireView().findViewById<View>(R.id.viewEnglish).setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.green_gray
                    )
                )
            }
            requireView().findViewById<TextView>(R.id.tvTitleEnglish).setOnClickListener {
                Log.e("url English", uriEn + "  " + this.urlEn)
                loadWenView(uriEn)
                requireView().findViewById<View>(R.id.viewEnglish).setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.colorPrimary
                    )
                )
                requireView().findViewById<View>(R.id.viewDeutsch).setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.green_gray
                    )
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post("title_not_home: $title")
    }

    /**
     * This runs on every tab switch, so the settings, the NSWebViewClient and a new
     * WebChromeClient are set again on each call.
     */
    fun loadWenView(url: String) {
        val webViewSettings = requireView().findViewById<WebView>(R.id.webView).settings
        webViewSettings.javaScriptEnabled = true
        webViewSettings.loadWithOverviewMode = true
        webViewSettings.useWideViewPort = true
        webViewSettings.builtInZoomControls = true
        webViewSettings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.webView).webViewClient = NSWebViewClient()
        requireView().findViewById<WebView>(R.id.webView).webChromeClient =
            object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    try {
                        // Progress below 100 shows the bar and 100 hides it; the try catches
                        // requireView throwing when a callback arrives after the fragment's view
                        // is gone.
                        if (requireView().findViewById<ProgressBar>(R.id.progressBar) != null) if (newProgress == 100) requireView().findViewById<ProgressBar>(
                            R.id.progressBar
                        ).visibility =
                            View.GONE else
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                View.VISIBLE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        // The cache and history are cleared before each load, so every tab switch fetches its page
        // afresh.
        requireView().findViewById<WebView>(R.id.webView).clearCache(true)
        requireView().findViewById<WebView>(R.id.webView).clearHistory()
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
        webViewSettings.setGeolocationDatabasePath(requireContext().filesDir.path)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe calls are used because the fragment's view may already be gone when onDestroy runs.
        val webView = view?.findViewById<WebView>(R.id.webView)
        webView?.onPause()
    }

    companion object {
        /**
         * Use this factory to create the fragment, because onCreate reads all three strings from
         * the arguments and the keys url, urlEn and title must match the ones read there.
         */
        fun switch_(url: String, urlEn: String, title: String): ViewLessonsGrammarFragment {
            val myFragment = ViewLessonsGrammarFragment()
            val args = Bundle()
            args.putString("url", url)
            args.putString("urlEn", urlEn)
            args.putString("title", title)
            myFragment.arguments = args
            return myFragment
        }
    }
}
