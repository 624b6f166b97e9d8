/*
 * Shows grammar lessons in one screen: a list fragment when the "url" extra is empty, otherwise a
 * lesson view opened straight away. Picking a lesson in the list calls back into
 * onViewLessonsFragment, which swaps in the lesson view, and the back button and system back share
 * checkPopBackStack to return to the list or close. A banner ad fills the bottom container unless
 * a purchase is active, and the billing manager reports new purchases through onResponse.
 * Notification updates arrive as sticky EventBus strings once onStart has registered the activity.
 */
package com.renvevan.uiapp.ui.lessons

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.google.android.gms.ads.AdView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingManager
import com.renvevan.uiapp.utils.billing.listener.OnPaymentListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LessonsActivity : BaseActivity(), OnPaymentListener, ListLessonsFragment.OnLessonsFragmentListioner {

    /**
     * Filled from the intent extras in onCreate. A missing extra makes its !! throw inside the
     * try, so this field and every later one keep "" and the rest of that block's view setup is
     * skipped.
     */
    var title: String = ""
    var url: String = ""
    var urlEn: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lessons)
        AnalyticsUtils.initCrashlytics(this)
        billingManager = BillingManager.getInstance(this)

        try {
            title = intent.getStringExtra("title")!!
            url = intent.getStringExtra("url")!!
            urlEn = intent.getStringExtra("urlEn")!!
            findViewById<TextView>(R.id.tvTitleView).text = title
            findViewById<ConstraintLayout>(R.id.parentLessons)!!.setBackgroundColor(bgColorApp())
            initViewTop(findViewById<TextView>(R.id.tvCoutNotify))
            setSizeTitle(findViewById<TextView>(R.id.tvTitleView))
        } catch (e: Exception) {
        }
        // An empty url, whether passed empty to start or left unread by the failed try, opens the
        // list. Any other value opens that lesson directly.
        if (TextUtils.isEmpty(url)) {
            switchFragment(ListLessonsFragment(), "LessonsFragment", true);
        } else {
            switchFragment(ViewLessonsFragment.newInstance(url, urlEn, title), "ViewLessonsFragment", false);
        }

        // With no feedback key the button shares the app and the notification counter is hidden.
        // Otherwise it opens the message inbox.
        if (TextUtils.isEmpty(KeyApp.getInstance().APP_KEY_FEEDBACK)) {
            findViewById<ConstraintLayout>(R.id.btnMailbox).setOnClickListener { onShareApp() }
            findViewById<ImageView>(R.id.icMailbox)!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_share2))
            findViewById<TextView>(R.id.tvCoutNotify)!!.visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.btnMailbox).setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Inbox");
                onSendFeedback("", "", "", "", "open_msg", "");
            }
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Back")
            checkPopBackStack()
        }
        try {
            // The try keeps a failure while setting up the ad from stopping onCreate.
            AdManager.getInstance().getBannerView(this, object : AdManager.ICallBackBannerAd {
                override fun onSuccess(adView: AdView) {
                    findViewById<FrameLayout>(R.id.bannerLessons).addView(adView)
                    findViewById<FrameLayout>(R.id.bannerLessons).visibility = View.VISIBLE
                    // The container wraps the banner: the ad view has not been laid out yet at
                    // callback time, so its height would read 0.
                    val layoutParams = findViewById<LinearLayout>(R.id.relativeLayout)!!.layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    findViewById<LinearLayout>(R.id.relativeLayout)!!.layoutParams = layoutParams
                }

                override fun onFailed() {
                    findViewById<FrameLayout>(R.id.bannerLessons).visibility = View.VISIBLE
                }
            })
        } catch (e: Exception) {
        }
        AnalyticsUtils.initAnalyticsEventNoParam(this, "screen_GrammarLessons")
    }


    /**
     * With more than one back stack entry this restores the activity title and background and pops
     * back to the list. With one entry or none the activity finishes.
     */
    private fun checkPopBackStack() {
        val fm = supportFragmentManager
        if (fm.backStackEntryCount > 1) {
            findViewById<TextView>(R.id.tvTitleView).text = title
            // Pops the entry named "ViewLessonsFragment" and everything above it at once. If no
            // entry has that name, nothing is popped, but the title and background above are still
            // reset.
            fm.popBackStackImmediate("ViewLessonsFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            try {
                findViewById<ConstraintLayout>(R.id.parentLessons)!!.setBackgroundColor(bgColorApp())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        checkPopBackStack()

    }

    /**
     * Sticky delivery means the last posted String is handed over as soon as onStart registers,
     * even if it was posted earlier. Only "notifica" refreshes the counter and shows the notice.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNotifications(conten: String) {
        try {
            if (conten == "notifica") {
                initViewTop(findViewById<TextView>(R.id.tvCoutNotify))
                showNoticeMesage()
            }
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // The check is needed because onStart runs on every return to the foreground while
            // unregistering happens only in onDestroy. Registering twice would fail.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Hides the banner on each start once a purchase is active, covering a purchase made
            // while the activity was away.
            if (isActivatePurchase()) {
                findViewById<FrameLayout>(R.id.bannerLessons).visibility = View.GONE
            }
            isPauseActivity = false
            // Passes this activity as the payment listener, so a completed purchase arrives at
            // onResponse.
            billingManager!!.setContextBingling(this, false, this)
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    override fun onPause() {
        super.onPause()
        isPauseActivity = true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
        AdManager.getInstance().removerBanner()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.setCurrentScreen(this, "Grammar Lessons")
    }

    /**
     * Called for a completed purchase: the banner goes away at once and the order id is logged.
     */
    override fun onResponse(orderId: String) {
        if (findViewById<FrameLayout>(R.id.bannerLessons) != null) {
            findViewById<FrameLayout>(R.id.bannerLessons).visibility = View.GONE
        }
        AnalyticsUtils.initAnalyticsPayIAP(this, orderId)
    }


    /**
     * Returns the screen diagonal in inches. The window metrics give a first pixel size, then
     * getRawWidth/getRawHeight and getRealSize are each tried through reflection. Each width is
     * divided by xdpi and each height by ydpi. Example: 1080 x 1920 px at 480 dpi gives 2.25 x 4
     * in, and sqrt(2.25² + 4²) ≈ 4.59 in.
     */
    fun getScreenSizeInches(): Double {
        val windowManager = this.windowManager
        val d = windowManager.defaultDisplay

        val displayMetrics = DisplayMetrics()
        d.getMetrics(displayMetrics)

        var realWidth = displayMetrics.widthPixels
        var realHeight = displayMetrics.heightPixels

        // Raw size through reflection; falls back to the metrics values when unavailable
        try {
            realWidth = Display::class.java.getMethod("getRawWidth").invoke(d) as Int
            realHeight = Display::class.java.getMethod("getRawHeight").invoke(d) as Int
        } catch (e: Exception) {
        }

        // Runs after the raw-size attempt, so when both succeed getRealSize's values win.
        try {
            val realSize = Point()
            Display::class.java.getMethod("getRealSize", Point::class.java).invoke(d, realSize)
            realWidth = realSize.x
            realHeight = realSize.y
        } catch (ignored: Exception) {
        }

        val dpiMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dpiMetrics)
        val widthInches = realWidth.toDouble() / dpiMetrics.xdpi
        val heightInches = realHeight.toDouble() / dpiMetrics.ydpi

        return Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0))
    }

    /**
     * Shows the picked lesson with its own title on a white background. checkPopBackStack puts
     * back the activity title and bgColorApp when leaving it.
     */
    override fun onViewLessonsFragment(url: String, urlEn: String, title: String) {
        findViewById<TextView>(R.id.tvTitleView).text = title
        switchFragment(ViewLessonsFragment.newInstance(url, urlEn, title), "ViewLessonsFragment", true);
        findViewById<ConstraintLayout>(R.id.parentLessons)!!.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
    }

    companion object {
        /**
         * Pass an empty url to open the lesson list instead of a single lesson.
         */
        fun start(context: Context, title: String, url: String, urlEn: String) {
            val intent = Intent(context, LessonsActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("urlEn", urlEn)
            context.startActivity(intent);
        }
    }
}
