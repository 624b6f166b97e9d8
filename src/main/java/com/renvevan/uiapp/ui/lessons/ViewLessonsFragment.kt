/*
 * Shows one lesson page in a WebView. The page comes from the lesson file in the app's private
 * html folder when that file exists, and from the bundled asset copy otherwise. newInstance stores
 * the paths and title as arguments, and onCreate reads them back. onViewCreated runs intiView,
 * which resolves both the main path and the urlEn path and loads the main one. For one package
 * name, or when urlEn is empty, the tab strip is hidden. Otherwise two tabs reload the WebView
 * with either path through loadWenView and swap their highlight colours.
 */
package com.renvevan.uiapp.ui.lessons

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.renvevan.uiapp.R
import com.renvevan.uiapp.custom.NSWebViewClient
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp

import java.io.File
import java.net.URI

class ViewLessonsFragment : Fragment() {
    var url = ""
    var urlEn = ""
    var title = ""
    var lessonsActivity: LessonsActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was made without newInstance. A missing key falls
        // back to an empty string.
        url = arguments!!.getString("url", "")
        urlEn = arguments!!.getString("urlEn", "")
        title = arguments!!.getString("title", "")
        // The host must be a LessonsActivity, or this cast throws ClassCastException.
        lessonsActivity = activity as LessonsActivity
        AnalyticsUtils.initCrashlytics(context!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_view_lessons, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception from resolving or loading the paths is only printed, so the screen stays
        // up with nothing loaded.
        try {
            intiView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun intiView() {
        // Prefer downloaded lesson files over the bundled assets
        val uri = URI.create("file:///data/data/" + KeyApp.getInstance().PACKET_NAME + "/html/" + url)
        var targetUrl = ""
        if (File(uri.path).exists()) {
            targetUrl = "file:///data/data/" + KeyApp.getInstance().PACKET_NAME + "/html/" + url
        } else {
            targetUrl = "file:///android_asset/html/$url"
        }
        var targetUrlEn = ""

        // The urlEn path is resolved the same way, so either language can come from downloaded
        // files or from assets independently.
        val uriEn = URI.create("file:///data/data/" + KeyApp.getInstance().PACKET_NAME + "/html/" + urlEn)
        if (File(uriEn.path).exists()) {
            targetUrlEn = "file:///data/data/" + KeyApp.getInstance().PACKET_NAME + "/html/" + urlEn
        } else {
            targetUrlEn = "file:///android_asset/html/$urlEn"
        }
        // For this package name, the tab strip and its divider line are hidden, and only the main
        // page is ever shown.
        if (KeyApp.getInstance().PACKET_NAME.equals("com.obnelor.learnenglish")) {
            val btnTab = requireView().findViewById<LinearLayout>(R.id.btnTab)
            btnTab.visibility = View.GONE
            val viewLine = requireView().findViewById<LinearLayout>(R.id.viewLine)
            viewLine.visibility = View.GONE
            loadWenView(targetUrl)
        } else {
            loadWenView(targetUrl)
            // With no urlEn page there is nothing to switch to, so the tabs are hidden while the
            // main page still loads.
            if (TextUtils.isEmpty(urlEn)) {
                val btnTab = requireView().findViewById<LinearLayout>(R.id.btnTab)
                btnTab.visibility = View.GONE
                val viewLine = requireView().findViewById<LinearLayout>(R.id.viewLine)
                viewLine.visibility = View.GONE
            }

            // The resolved paths are copied into locals, so each click reloads the path picked at
            // setup instead of checking the disk again.
            val finalTargetUrl = targetUrl
            requireView().findViewById<TextView>(R.id.btnTabDeutsch).setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(context!!, "btn_GrammarLessonContent_Switch")
                val url = finalTargetUrl
                // This logs the raw url argument, not the resolved path.
                Log.e("url Deutsch", " ${this@ViewLessonsFragment.url}")
                loadWenView(url)
                // The selected tab's indicator turns colorPrimary and the other turns green_gray,
                // so the highlight follows the page last loaded.
                requireView().findViewById<View>(R.id.viewDeutsch).setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                requireView().findViewById<View>(R.id.viewEnglish).setBackgroundColor(ContextCompat.getColor(context!!, R.color.green_gray))
            }
            val finalTargetUrlEn = targetUrlEn
            requireView().findViewById<TextView>(R.id.tvTitleEnglish).setOnClickListener{
                AnalyticsUtils.initAnalyticsEventNoParam(context!!, "btn_GrammarLessonContent_Switch")
                val url = finalTargetUrlEn
                Log.e("url English", "$url  $urlEn")
                loadWenView(url)
                requireView().findViewById<View>(R.id.viewEnglish).setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                requireView().findViewById<View>(R.id.viewDeutsch).setBackgroundColor(ContextCompat.getColor(context!!, R.color.green_gray))
            }
        }

    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.setCurrentScreen(context!!, "Grammar Lesson Content")
    }

    fun loadWenView(url: String) {
        val webView = requireView().findViewById<WebView>(R.id.webView)
        val webSettings: WebSettings = webView.getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.allowFileAccess = true

        requireView().findViewById<WebView>(R.id.webView).webViewClient = NSWebViewClient()
        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, progress: Int) {
                try {
                    // A progress of 100 hides the bar and any lower value shows it, so the bar
                    // reappears on every tab switch. requireView throws IllegalStateException if a
                    // callback arrives after the view is destroyed, and the catch absorbs that.
                    if (requireView().findViewById<ProgressBar>(R.id.progressBar) != null) {
                        if (progress == 100) {
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        } else {
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
        webSettings.setGeolocationDatabasePath(context!!.filesDir.path)
    }

    companion object {

        /**
         * This is the only place the "url", "urlEn" and "title" arguments are set, and the keys
         * must match the ones onCreate reads.
         */
        fun newInstance(url: String, urlEn: String, title: String): ViewLessonsFragment {
            val fragment = ViewLessonsFragment()
            val args = Bundle()
            args.putString("url", url)
            args.putString("urlEn", urlEn)
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

}
