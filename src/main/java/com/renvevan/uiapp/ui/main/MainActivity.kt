/*
 * Runs the app's main screen, which hosts HomeFragment and opens TopicActivity when the home
 * fragment reports a button click. onCreate sets the layout, passes the launch intent through
 * onNewIntent, starts analytics, runs initView and then queues the feedback service start on the
 * main looper. initView must run before onStart, because onStart uses the billingManager that
 * initView assigns. The activity subscribes to String events on the default EventBus: a
 * feedback-finished event clears the notify flags and rechecks the last question, and a sticky
 * "notifica" event refreshes the notification counter. Back must be pressed twice within 3000 ms
 * to finish the activity and end the process.
 */
package com.renvevan.uiapp.ui.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.renvevan.nsfeedback.data.rest.DataFeedbackService
import com.renvevan.uiapp.R
import com.renvevan.uiapp.alarm.AlarmUtil
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.home.HomeFragment
import com.renvevan.uiapp.ui.topic.TopicActivity
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.UtilDate
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingManager
import com.renvevan.uiapp.utils.billing.listener.OnPaymentListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), HomeFragment.OnFragmentInteractionListener, OnPaymentListener {
    /**
     * Set by the first back press and cleared by a delayed post 3000 ms later; a second press
     * inside that window quits.
     */
    var doubleBackToExitPressedOnce = false

    /**
     * Payment callback from the billing manager; the order id goes only to analytics.
     */
    override fun onResponse(orderId: String) {
        AnalyticsUtils.initAnalyticsPayIAP(this, orderId)
    }

    /**
     * The type argument is ignored, so every home button opens TopicActivity.
     */
    override fun onClickButton(type: Int) {
        startActivity(Intent(this, TopicActivity::class.java))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isMain = true
        setContentView(R.layout.activity_main)
        // Handing the launch intent to onNewIntent processes the first intent the same way as
        // later ones.
        onNewIntent(intent)
        try {
            AnalyticsUtils.initCrashlytics(this)
            AnalyticsUtils.initAnalyticsLoginApp(this)
            initView()

            // Posting runs the service start after onCreate returns, on a later turn of the main
            // message loop.
            Handler(Looper.getMainLooper()).post({
                DataFeedbackService.start(
                    this@MainActivity,
                    KeyApp.getInstance().APP_KEY_FEEDBACK
                )
            });
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        try {
            super.onStart()
            // billingManager is assigned in initView during onCreate; if onCreate threw before
            // that line, the !! throws here and the catch only prints it.
            billingManager!!.setContextBingling(this, true, this)
            isPauseActivity = false
            // The background colour is applied again on every start, so a new bgColorApp value
            // shows when the user returns.
            findViewById<ConstraintLayout>(R.id.parent_main)!!.setBackgroundColor(bgColorApp())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives every non-sticky String on the default bus while registered; only
     * "FeedbackActivity_finish" with notifi true acts, and both flags are cleared before the
     * recheck.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusPush(conten: String) {
        Log.e("EventBusPush", " " + conten);
        if (conten.equals("FeedbackActivity_finish") && notifi) {
            notifi = false
            KeyApp.getInstance().notifi = false;
            checkLastQuestion();
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            isPauseActivity = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        KeyApp.getInstance().IS_OPEN_APP = true
        Log.e("texthtlm", activeTextHtmlKey())
        try {
            initViewTop(findViewById(R.id.tvCoutNotify))
            findViewById<ConstraintLayout>(R.id.btnMailbox).setOnClickListener(View.OnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this@MainActivity, "btn_Inbox")
                onSendFeedback("", "", "", "", "open_msg", "")
            })
            // EventBus rejects a second registration of the same subscriber, so registration is
            // guarded.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            // An Int event; the String subscribers in this class do not receive it.
            EventBus.getDefault().post(1)
        } catch (e: Exception) {
        }
        // The last question is checked only when no answer check has happened and no feedback id
        // is pending.
        if (!isCheckAnswer && TextUtils.isEmpty(id_feedback)) {
            checkLastQuestion();
        }
        AdManager.getInstance().createInterstitialAd(this)
        billingManager = BillingManager.getInstance(this@MainActivity)
        // The install date is written once; later launches keep the first value.
        if (TextUtils.isEmpty(
                SharePreferencesManager.getInstance().getValue("date_start_install")
            )
        ) SharePreferencesManager.getInstance().setValue(
            "date_start_install",
            UtilDate().getDateNow()
        )

        SharePreferencesManager.getInstance().setValue("rate_us", "HOME")
        switchFragment(HomeFragment(), "HomeFragment", true)
        // The answer count is reset to 0 each time the activity is created.
        SharePreferencesManager.getInstance().setValue("count_anwser", 0)
        // The alarm is scheduled only the first time, and the flag is saved before scheduling.
        if (SharePreferencesManager.getInstance().getBoolean(
                "setAlarmNotification",
                false
            ) == false
        ) {
            SharePreferencesManager.getInstance().setValue("setAlarmNotification", true)
            AlarmUtil().setAlarmUtil(this@MainActivity, 0)
        }
    }

    /**
     * Being sticky, it also receives the latest sticky String at registration, so a notification
     * posted before this activity existed still reaches it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)

    fun onNotifications(conten: String) {
        try {
            Log.e("onNotifications", conten.toString())
            if (conten == "notifica") {
                initViewTop(findViewById(R.id.tvCoutNotify))
                showNoticeMesage()
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish()
            // Ends the whole process, not just this activity.
            System.exit(0)
        }
        // a second press within 3 seconds quits the app
        doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Tap Back one more time to quit!", Toast.LENGTH_SHORT).show()
        Handler(Looper.getMainLooper()).postDelayed(
            { doubleBackToExitPressedOnce = false },
            3000
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this)

    }

    override fun onStop() {
        super.onStop()
        // Clearing id_feedback lets the next initView call checkLastQuestion again.
        id_feedback = ""
        status = ""
        if (dialogConfirmStart != null) {
            dialogConfirmStart!!.dismiss()
            dialogConfirmStart = null
        }


    }

}
