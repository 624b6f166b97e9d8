/*
 * Builds the profile screen, which shows attendance level and experience, marks saved days on a
 * month calendar, hosts a banner ad and reacts to purchases and notification events. onCreate
 * registers with EventBus, wires the views, reads level and experience values from preferences,
 * and turns each saved "day/month/year" string into a scheme Calendar that the CalendarView
 * highlights. onStart binds the billing manager with this activity as its payment listener, and
 * onResponse hides the banner once an order comes back. The isProfile flag is true from onCreate
 * until onDestroy, which also unregisters from EventBus and removes the banner.
 */
package com.renvevan.uiapp.ui.expuser

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.gms.ads.AdView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.expuser.adapter.ArmorialAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingManager
import com.renvevan.uiapp.utils.billing.listener.OnPaymentListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileActivity : BaseActivity(), OnPaymentListener {
    /**
     * Feeds the three-column staggered grid; it stays null until onCreate assigns it.
     */
    var armorialAdapter: ArmorialAdapter? = null

    /**
     * Keys are Calendar.toString(), so a day saved twice collapses into one entry before the map
     * reaches setSchemeDate.
     */
    val mapCalender = HashMap<String, Calendar>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        isProfile = true
        // All setup shares one try, so an exception at any step skips every later step and only
        // prints the stack trace.
        try {
            // EventBus rejects registering the same subscriber twice. Because the subscription is
            // sticky, a stored event can arrive right here, which is why setContentView must run
            // first so onNotifications can find its views.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            billingManager = BillingManager.getInstance(this)
            findViewById<ImageView>(R.id.btnProfile).visibility = View.GONE
            findViewById<TextView>(R.id.tvTitleView).text = "Profile"
            armorialAdapter = ArmorialAdapter(this)
            findViewById<RecyclerView>(R.id.rvArmorial).layoutManager =
                StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            findViewById<RecyclerView>(R.id.rvArmorial).adapter = armorialAdapter
            findViewById<ImageView>(R.id.btnBack).setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this@ProfileActivity, "btn_Back")
                finish()
            }
            AnalyticsUtils.initCrashlytics(this)
            findViewById<ConstraintLayout>(R.id.btnMailbox).setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this@ProfileActivity, "btn_Inbox")
                onSendFeedback(
                    "",
                    "",
                    "",
                    "",
                    "open_msg",
                    ""
                )
            }
            findViewById<CalendarView>(R.id.calendarView).setOnMonthChangeListener { year, month ->
                Log.e("calendarView", " $year  $month")
                findViewById<TextView>(R.id.tvMonth).text =
                    KeyApp.getInstance().mapMonth[month] + " " + year
            }
            findViewById<ImageView>(R.id.btnBackCalender).setOnClickListener {
                findViewById<CalendarView>(R.id.calendarView).scrollToPre(true)
            }
            findViewById<ImageView>(R.id.btnNextCalender).setOnClickListener {
                findViewById<CalendarView>(R.id.calendarView).scrollToNext(true)
            }

            val exp_save = SharePreferencesManager.getInstance().getValue("save_exp_user", 0)
            val exp_user = SharePreferencesManager.getInstance().getValue("exp_user", 0)
            // Max is set before progress because ProgressBar clamps progress to the current max.
            // For example, save_exp_user 100 and exp_user 40 give a 40% bar and the label
            // "40/100"; both default to 0.
            findViewById<ProgressBar>(R.id.progressBar).max = exp_save;
            findViewById<ProgressBar>(R.id.progressBar).progress = exp_user;
            findViewById<TextView>(R.id.tvLevel).text =
                "Level " + SharePreferencesManager.getInstance().getValue("level_attendance", 0);
            "$exp_user/$exp_save".also {
                findViewById<TextView>(R.id.tvNumberExp).text = it
            }
            // Saved days are stored as "day/month/year"
            DatabaseAccess.getInstance().getDayUserSave()
                .forEach { item ->
                    if (!TextUtils.isEmpty(item)) {
                        // Index 2 is the year, index 1 the month and index 0 the day. A string
                        // with fewer than three parts or a non-numeric part throws, and the outer
                        // catch then skips the ads and notify setup too.
                        val array = item.split("/")
                        val calendar =
                            getSchemeCalendar(array[2].toInt(), array[1].toInt(), array[0].toInt(), "1")
                        mapCalender[calendar.toString()] = calendar
                    }
                }
            // This runs after the loop so the calendar receives every saved day at once.
            findViewById<CalendarView>(R.id.calendarView).setSchemeDate(mapCalender)
            AdManager.getInstance().getBannerView(this, object : AdManager.ICallBackBannerAd {
                override fun onSuccess(adView: AdView) {
                    findViewById<FrameLayout>(R.id.bannerProfile).addView(adView)
                    findViewById<FrameLayout>(R.id.bannerProfile).visibility = View.VISIBLE
                    // The container wraps the banner so the ad gets its own space instead of
                    // overlapping the content; the AdView is not measured yet, so its height is 0.
                    var layoutParams = findViewById<LinearLayout>(R.id.relativeLayout).layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    findViewById<LinearLayout>(R.id.relativeLayout).layoutParams = layoutParams

                }
                override fun onFailed() {
                    // The container is shown even when loading fails.
                    findViewById<FrameLayout>(R.id.bannerProfile).visibility = View.VISIBLE
                }
            })
            initViewTop(findViewById(R.id.tvCoutNotify))
            findViewById<ConstraintLayout>(R.id.btnMailbox).setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this@ProfileActivity, "btn_Inbox")
                onSendFeedback(
                    "",
                    "",
                    "",
                    "",
                    "open_msg",
                    ""
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // The !! throws if onCreate failed before assigning billingManager; the catch absorbs
            // that.
            billingManager!!.setContextBingling(this, false, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        isPauseActivity = false
        AnalyticsUtils.setCurrentScreen(this, "Profile")
        AnalyticsUtils.initAnalyticsEventNoParam(this, "screen_Profile")
    }

    /**
     * The subscriber runs on the main thread and also receives the latest sticky String when it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNotifications(conten: String) {
        try {
            // Every other string is ignored; "notifica" refreshes the notify count and shows the
            // notice.
            if (conten == "notifica") {
                initViewTop(findViewById(R.id.tvCoutNotify))
                showNoticeMesage()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // The flag is cleared again in onResume.
        isPauseActivity = true
    }

    override fun finish() {
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this)
        AdManager.getInstance().removerBanner()
        isProfile = false
    }

    /**
     * CalendarView marks a day only when its scheme is set; the callers pass "1".
     */
    private fun getSchemeCalendar(
        year: Int,
        month: Int,
        day: Int,
        text: String,
    ): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.scheme = text
        return calendar
    }

    override fun onResponse(orderId: String) {
        // findViewById returns null when the layout has no such view, so the banner is hidden only
        // if it exists; the order id is logged either way.
        if (findViewById<FrameLayout>(R.id.bannerProfile) != null) {
            this.findViewById<FrameLayout>(R.id.bannerProfile).visibility = View.GONE
        }
        AnalyticsUtils.initAnalyticsPayIAP(this, orderId)
    }
}
