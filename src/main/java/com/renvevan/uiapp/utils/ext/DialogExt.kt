/*
 * Holds Activity and Context extension functions that build and show the app's dialogs: settings,
 * rating, notices, tips, upgrade prompts, quiz resume and exit confirmation, and network errors.
 * Most of them inflate a layout into a title-less Dialog, wire button listeners, then size the
 * window with getDialogWidth() and a transparent background before show(). They share state
 * through the SharePreferencesManager and AppLayer singletons and through the top-level
 * isPauseActivity flag. Several dialogs lead to one another: settings opens rating, about and
 * feedback, rating either opens the feedback screen or the in-app review, and feedback starts
 * FeedbackActivity only after a Firebase messaging token arrives.
 */
package com.renvevan.uiapp.utils.ext

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.hedgehog.ratingbar.RatingBar
import com.renvevan.nsfeedback.ui.FeedbackActivity
import com.renvevan.nsfeedback.ui.ReviewRateusActivity
import com.renvevan.nsfeedback.uitl.admod.AdManagerFeedBack
import com.renvevan.nsfeedback.uitl.tedpermission.PermissionListener
import com.renvevan.nsfeedback.uitl.tedpermission.TedPermissionBase
import com.renvevan.uiapp.R
import com.renvevan.uiapp.constant.Constant
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.base.ICallBackDismissDialog
import com.renvevan.uiapp.ui.list_quiz.ExerciseModel
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.ui.topic.ListTopicFragment
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.UtilDate
import com.renvevan.uiapp.utils.UtilDp
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingManager

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import kotlin.math.roundToInt

/**
 * Shows the settings dialog. Button actions either dismiss it or open another flow. When it is
 * dismissed in any way, a new native ad is requested, so the next dialog that shows an ad has a
 * fresh one loaded.
 */
fun Activity.onSetting() {
    try {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_setting_app)
        dialog.setCanceledOnTouchOutside(true)

        val btnSound = dialog.findViewById<TextView>(R.id.btnSound)
        val btnRateUs = dialog.findViewById<TextView>(R.id.btnRateUs)
        val btnSendFeedBack = dialog.findViewById<ImageView>(R.id.btnSendFeedBack)
        val btnMoreApps = dialog.findViewById<TextView>(R.id.btnMoreApps)
        val btnAboutUs = dialog.findViewById<TextView>(R.id.btnAboutUs)
        val btnRemoveAds = dialog.findViewById<TextView>(R.id.btnRemoveAds)

        val btnShare = dialog.findViewById<ImageView>(R.id.btnShare)
        val btnRight = dialog.findViewById<ImageView>(R.id.btnRight)
        val btnLeft = dialog.findViewById<ImageView>(R.id.btnLeft)
        val nativeAds = dialog.findViewById<FrameLayout>(R.id.adNative)

        // The stored "sound" flag defaults to true, so a fresh install shows "Sound ON". The local
        // copy is captured by the click listener and kept in sync with the preference on every
        // toggle.
        var isSound = SharePreferencesManager.getInstance().getBoolean("sound", true)
        if (isSound) {
            btnSound.text = "Sound ON"
        } else {
            btnSound.text = "Sound OFF"
        }

        // The remote value selects which side arrows remain: "on" hides the left one, "on2" hides
        // the right one, "off" hides both, and any other value leaves both visible.
        when (activeDialogSettingBtn()) {
            "on" -> {
                btnLeft.visibility = View.GONE
            }
            "on2" -> {
                btnRight.visibility = View.GONE
            }
            "off" -> {
                btnLeft.visibility = View.GONE
                btnRight.visibility = View.GONE
            }
        }

        btnLeft.setOnClickListener {
            dialog.dismiss()
        }
        btnRight.setOnClickListener {
            dialog.dismiss()
        }
        btnSound.setOnClickListener {
            isSound = !isSound
            if (isSound) {
                btnSound.text = "Sound ON"
            } else {
                btnSound.text = "Sound OFF"
            }
            SharePreferencesManager.getInstance().setValue("sound", isSound)
        }
        btnShare.setOnClickListener {
            onShareApp()
        }
        btnAboutUs.setOnClickListener {
            dialog.dismiss()
            onAboutUs()
        }
        btnRemoveAds.visibility = View.VISIBLE
        btnRemoveAds.setOnClickListener {
            // The cast assumes the host is a BaseActivity, because the billing screen needs its
            // screen size in inches. The cast runs inside the click listener, outside the
            // surrounding try.
            BillingManager.getInstance(this).onBillingManager(this, (this as BaseActivity).getScreenSizeInches(this))
            dialog.dismiss()
        }
        btnRateUs.setOnClickListener {
            onRating()
            dialog.dismiss()
        }
        btnMoreApps.setOnClickListener {
            // A missing browser or store app raises ActivityNotFoundException. It is swallowed,
            // and the dialog then stays open.
            try {
                this@onSetting.startActivity(
                        Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/dev?id=1234567890123456789"
                        )
                        )
                )
                dialog.dismiss()
            } catch (e: ActivityNotFoundException) {
            }
        }
        btnSendFeedBack.setOnClickListener {
            dialog.dismiss()

            // Write-storage permission is requested first because the feedback flow attaches a
            // screenshot of the current screen. When permission is denied, only a log line is
            // written and no feedback screen opens.
            TedPermissionBase.checkPermisionWrite(this, object : PermissionListener {
                override fun onPermissionGranted() {
                    val path = this@onSetting.takeScreenshot()

                    // takeScreenshot may return null, and an empty path is then passed so that the
                    // intent extra is never null.
                    var pathCapture = path ?: ""
                    Log.e("onPermissionGranted ", " $pathCapture")

                    this@onSetting.onSendFeedback(AppLayer.getInstance().GMAIL_FEEDBACK
                            , "", "[Feedback]", "Hi Example Team",
                            "feed_back",pathCapture)
                }

                override fun onPermissionDenied(deniedPermissions: MutableList<String>) {
                    Log.e("onPermissionDenied", " ")
                }
            }
            )
        }
        dialog.setOnDismissListener {
            AdManager.getInstance().createNativeAd(this@onSetting)
        }
        // show dialog
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.show()

        // The ad slot starts hidden and becomes visible only when the user has no purchase and a
        // cached native ad view exists. The ad's media view is hidden so the ad fits in the
        // compact slot.
        nativeAds.visibility = View.GONE
        if (!isActivatePurchase()) {
            val nativeAd = AdManager.getInstance().adNativeView
            if (nativeAd == null) {
                nativeAds.visibility = View.GONE
            } else {
                val mediaView = nativeAd.findViewById<MediaView>(R.id.ad_media)
                mediaView.visibility = View.GONE
                nativeAds.removeAllViews()
                nativeAds.addView(nativeAd)
                nativeAds.visibility = View.VISIBLE
            }

            // Another native ad is requested right after the cached one is attached, so the cache
            // refills for later use.
            AdManager.getInstance().createNativeAd(this)
        }

    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * Shows a notice that a feedback reply is waiting, using the id and status stored in AppLayer.
 * Nothing is shown while the activity is paused or when no feedback id is stored.
 */
fun Activity.showNoticeMesage() {
    try {
        val id_feedback = AppLayer.getInstance().id_feedback
        val mesage_feedback = AppLayer.getInstance().status
        Log.e("showNoticeMesage", "$id_feedback ")

        // isPauseActivity is a file-level flag shared by every activity, so hosts must set and
        // clear it in their own pause and resume callbacks for this guard to work.
        if (isPauseActivity) return
        if (TextUtils.isEmpty(id_feedback)) return

        val dialog = Dialog(this)
        dialog.setCancelable(false)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_notice_message)

        val btnLaster = dialog.findViewById<TextView>(R.id.btnLaster)
        val btnRead = dialog.findViewById<TextView>(R.id.btnRead)

        // "Later" clears the stored id, so the notice does not appear again until a new id is
        // stored.
        btnLaster.setOnClickListener {
            AppLayer.getInstance().id_feedback = ""
            dialog.dismiss()
        }
        btnRead.setOnClickListener {
            // Uses the values captured when the dialog was built, not values read at click time,
            // so a later change to AppLayer does not affect which feedback is opened.
            onSendFeedback(id_feedback, mesage_feedback, "", "", "firebase_msg", "")
            dialog.dismiss()

            // nofity
            val notifyManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The notification id is the feedback id parsed as an Int. A non-numeric id throws
            // here, and the exception is caught by the outer catch only if it occurs during setup,
            // not inside this listener.
            notifyManager.cancel(AppLayer.getInstance().id_feedback.toInt())

            AppLayer.getInstance().id_feedback = ""
        }

        val width = getDialogWidth()
        dialog.window!!.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.show()
    } catch (e: Exception) {
        e.printStackTrace()
        Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
    }
}

/**
 * Shared pause flag read by showNoticeMesage. It is top-level, so it is global to the process, not
 * per activity.
 */
var isPauseActivity = false

/**
 * Shows one multipurpose dialog whose layout and buttons depend on typeShowDialog. A
 * typeShowDialog value outside the listed constants shows the layout with its default texts and no
 * button listeners.
 */
fun Activity.onDialogApp(typeShowDialog: Int, title: String, content: String, iCallBackRating: ICallBackDismissDialog?) {
    try {

        val dialogIntroApp = Dialog(this)
        dialogIntroApp.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogIntroApp.setContentView(R.layout.view_intro_app)

        val btnLaster = dialogIntroApp.findViewById<TextView>(R.id.btnLaster)
        val btnAgree = dialogIntroApp.findViewById<TextView>(R.id.btnAgree)
        val tvTitle = dialogIntroApp.findViewById<TextView>(R.id.tvTitle)
        val tvNotice = dialogIntroApp.findViewById<TextView>(R.id.tvNotice)
        val tvContent = dialogIntroApp.findViewById<TextView>(R.id.tvContent)
        val viewBtn = dialogIntroApp.findViewById<LinearLayout>(R.id.viewBtn)
        val imvCompliment = dialogIntroApp.findViewById<ImageView>(R.id.imvCompliment)

        when (typeShowDialog) {
            // The intro dialog cannot be cancelled, so the user must press a button. Both buttons
            // call the callback, and iCallBackRating must be non-null for this type. Only "agree"
            // stores intro_app = false.
            Constant.DIALOG_INTRO_APP -> {
                dialogIntroApp.setCancelable(false)

                tvNotice.visibility = View.GONE
                imvCompliment.visibility = View.GONE
                tvTitle.setPadding(UtilDp().getValueInDP(this, 16), 0, UtilDp().getValueInDP(this, 16), 0)

                btnLaster.setOnClickListener {
                    iCallBackRating!!.onDismiss()
                    dialogIntroApp.dismiss()
                }
                btnAgree.setOnClickListener {
                    SharePreferencesManager.getInstance().setValueBool("intro_app", false)
                    iCallBackRating!!.onDismiss()
                    dialogIntroApp.dismiss()
                }
            }
            // The bookmark-limit, wrong-answer-limit and locked-exercise cases share one upgrade
            // prompt. The agree button opens the purchase screen, and an empty title hides the
            // title row.
            Constant.DIALOG_BOOKSMARK_LIMIT, Constant.DIALOG_WRONG_LIMIT, Constant.DIALOG_LOCK_EXERCISE -> {
                btnAgree.background = ContextCompat.getDrawable(this, R.drawable.selector_blue_rd3)
                imvCompliment.visibility = View.GONE
                tvTitle.text = title
                tvContent.text = content

                if (TextUtils.isEmpty(title)) {
                    tvTitle.visibility = View.GONE
                }

                // The button label is chosen by comparing the content text with the lock-exercise
                // string resource, so callers must pass exactly that resource text to get
                // "Subscribing". Any other content gets "Upgrade".
                if (content == resources.getString(R.string.conten_explain_lock_exercise)) {
                    btnAgree.text = "Subscribing"
                } else {
                    btnAgree.text = "Upgrade"
                }
                btnLaster.setOnClickListener {
                    dialogIntroApp.dismiss()
                }
                btnAgree.setOnClickListener {
                    BillingManager.getInstance(this).onViewPurchase(this, (this as BaseActivity).getScreenSizeInches(this), object : ICallBackDismissDialog {
                        override fun onDismiss() {

                        }
                    })
                    dialogIntroApp.dismiss()
                }
            }

            Constant.DIALOG_COMPLIMENT -> {
                // Math.random() lies in [0, 1), so random * 3 + 1 lies in [1, 4) and truncation
                // yields 1, 2 or 3. For example, 0.7 gives 3.1, which becomes 3. Every result has
                // an entry in the compliment map.
                val randomNumber = Math.random() * 3 + 1
                val complimentNumber = randomNumber.toInt()

                viewBtn.visibility = View.GONE
                tvContent.visibility = View.GONE

                // Maps the app's package name to a language name for the second compliment. For a
                // package not in the map, the lookup gives null and the text contains "null".
                val mapName: MutableMap<String, String> = HashMap()
                mapName["com.obnelor.learnenglish"] = "English"
                mapName["com.obnelor.learnfrenchgrammar"] = "French"
                mapName["com.obnelor.deutschgrammatika1a2b1b2"] = "German"
                mapName["com.learnspanish.android"] = "Spanish"
                mapName["com.obnelor.learnportuguese"] = "Portuguese"

                val mapComplieMent: MutableMap<Int, String> = HashMap()
                mapComplieMent[1] = "Wow! 5 correct answers in a row! Keep learning."
                mapComplieMent[2] = "Very great. Keep learning, and you will master ${mapName[AppLayer.getInstance().PACKET_NAME]} soon!"
                mapComplieMent[3] = "Great job. Five correct answers in a row is a nice achievement!"

                Log.e("ramdom", "$complimentNumber")
                tvTitle.text = mapComplieMent[complimentNumber]
                tvNotice.text = "Congratulations"

                try {
                    // The compliment dismisses itself: the timer task first runs after 5000 ms and
                    // cancels the timer on that run, so the 1000 ms repeat never fires again. The
                    // dismiss is posted to the UI thread because TimerTask runs on the timer's own
                    // thread.
                    val timer = Timer()
                    val timerTask: TimerTask = object : TimerTask() {
                        override fun run() {
                            try {
                                timer.cancel()
                                runOnUiThread {
                                  dialogIntroApp.dismiss()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    timer.scheduleAtFixedRate(timerTask, 5000, 1000)
                    // Cancelling with back also cancels the timer, so the task does not try to
                    // dismiss a dialog that is already gone.
                    dialogIntroApp.setOnCancelListener {
                        timer.cancel()
                        dialogIntroApp.dismiss()
                    }
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    dialogIntroApp.dismiss()
                }
            }
        }

        // show dialog
        val isTablet = resources.getString(R.string.isTablet).toBoolean()
        // The width is a fraction of the screen width, 60% on tablets and 80% on phones. For
        // example, a 1080 px wide phone gets round(1080 * 0.8) = 864 px. isTablet comes from a
        // string resource that can differ per configuration.
        val width: Int = if (isTablet) {
            // for tablets
            (resources.displayMetrics.widthPixels * 0.60).roundToInt()
        } else {
            // for handset devices
            (resources.displayMetrics.widthPixels * 0.80).roundToInt()
        }

        dialogIntroApp.window!!.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialogIntroApp.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        // Showing a dialog on a finishing activity would fail, so in that case the dialog is built
        // but never shown.
        if (!isFinishing) {
            dialogIntroApp.show()
        }


    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Request code used to start FeedbackActivity for a result. The getter lets hosts match it in
 * onActivityResult.
 */
private val requestCodeFeedBack = 1245
fun getRequestCodeFeedBack(): Int {
    return requestCodeFeedBack
}

/**
 * Opens FeedbackActivity once the Firebase messaging token is ready. It first resets the notify
 * counter and marks the feedback screen as open. When fetching the token fails, the listener
 * returns and no screen opens, even though those two values were already changed.
 */
fun Activity.onSendFeedback(id_feedback: String, status: String, subject: String, content: String,
                            action: String, path: String) {
    SharePreferencesManager.getInstance().setValue("count_notify", 0)
    AppLayer.getInstance().isOpenFeedbackActivity = true
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String?> ->
        if (!task.isSuccessful) {
            return@addOnCompleteListener
        }

        // Users without a purchase get the app's native ad id and any cached native ad view,
        // passed to the feedback module so it can show ads too.
        if (!isActivatePurchase()) {
            AdManagerFeedBack.getInstance().idNative = AppLayer.getInstance().ID_ADMOD_Native
            AdManagerFeedBack.getInstance().adNativeView = AdManager.getInstance().adNativeView
        }

        val dateInstall = SharePreferencesManager.getInstance().getValue("date_start_install")
        AppLayer.getInstance().dateInstall = dateInstall!!

        // The first call finds no stored install date and stores today's date. Because dateInstall
        // was read beforehand, both AppLayer.dateInstall and the "isDateFist" extra still reflect
        // the empty value on that first call.
        if (TextUtils.isEmpty(dateInstall)) { // set date first install;
            SharePreferencesManager.getInstance().setValue("date_start_install", UtilDate().getDateNow())
        }

        // Get new FCM registration token from firebase
        val token: String? = task.result
        val pushIntent = Intent(this, FeedbackActivity::class.java)
        pushIntent.action = action
        pushIntent.putExtra("app_name", AppLayer.getInstance().APP_NAME)
        pushIntent.putExtra("id_feedback", id_feedback)
        pushIntent.putExtra("isDateFist", TextUtils.isEmpty(dateInstall))
        pushIntent.putExtra("status", status)
        pushIntent.putExtra("subject", subject)
        pushIntent.putExtra("content", content)
        pushIntent.putExtra("path", path)
        pushIntent.putExtra("token_firebase", token)
        pushIntent.putExtra("abtest_ads_interstitial_message_key", activeAdsInterstitialMessage())
        pushIntent.putExtra("app_key", AppLayer.getInstance().APP_KEY_FEEDBACK)
        // Started for a result with requestCodeFeedBack, so the host activity receives the outcome
        // under that code.
        startActivityForResult(pushIntent, requestCodeFeedBack)
    }
}

/**
 * Shows a star-rating dialog. Submit sends low ratings to the in-app feedback form and high
 * ratings to the store review, and stores the choice under "show_rating_app".
 */
fun Activity.onRating() {
    try {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_rate_app)

        val ratingBar = dialog.findViewById<RatingBar>(R.id.simpleRatingBar)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val btnLater = dialog.findViewById<TextView>(R.id.btnLater)
        val btnSubmit = dialog.findViewById<TextView>(R.id.btnSubmit)


        tvTitle.setTextColor(textColorApp())

        btnLater.setOnClickListener {
            dialog.dismiss()
        }
        // Holds the last rating reported by the bar. It stays 0 if the user never touches the
        // stars, so submitting straight away counts as a low rating.
        var _rating = 0f
        ratingBar.setOnRatingChangeListener { rating ->
            _rating = rating
        }
        btnSubmit.setOnClickListener {
            // Ratings below 4 open the review-feedback screen and mark the prompt for later. For
            // example, 3.5 stars opens the feedback screen, while 4 or 5 stars hides the prompt
            // and starts the store review flow.
            if (_rating < 4.0f) {
                ReviewRateusActivity.start(this@onRating, AppLayer.getInstance().APP_KEY_FEEDBACK)
                SharePreferencesManager.getInstance().setValue("show_rating_app", Constant.LATER_RATING_APP)
            } else {

                SharePreferencesManager.getInstance().setValue("show_rating_app", Constant.HIDE_RATING_APP)
                onRateApp()
            }
            dialog.dismiss()
        }

        val width = getDialogWidth()
        dialog.window!!.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Activity.onAboutUs() {
    val dialog = Dialog(this)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.view_about_us)

    val width = getDialogWidth()
    dialog.window!!.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
    dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    dialog.show()
}

/**
 * Shows a one-off tip and records that it was seen. Type 2 is the bookmarks tip, and every other
 * value shows the wrong-answers tip. Either way a preference flag is set as soon as the dialog is
 * built, not when it is closed.
 */
fun Activity.onTips(type: Int) {
    val dialog = Dialog(this)
    dialog.setCancelable(false)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.view_tips)

    val imvClose = dialog.findViewById<ImageView>(R.id.btnClose)
    val tvContent = dialog.findViewById<TextView>(R.id.tvContent)

    if (type == 2) {
        SharePreferencesManager.getInstance().setValue("tip_bookmarks", true)
        tvContent.text = resources.getString(R.string.tips_bookmarked)
    } else {
        SharePreferencesManager.getInstance().setValue("tip_wrong", true)
        tvContent.text = resources.getString(R.string.tips_wrong)
    }

    imvClose.setOnClickListener {
        dialog.dismiss()
    }

    val width = getDialogWidth()
    dialog.window!!.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
    dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    dialog.show()
}

/**
 * Shows a notice in the tips layout with a custom title and content. The callback runs only from
 * the close button. When isCancelable is true, dismissing with back or an outside tap does not
 * call it.
 */
fun Context.onNotifiEmpty(title: String? = "Notification", content: String, isCancelable: Boolean = false,
                          iCallBack: ICallBackDismissDialog) {
    val dialog = Dialog(this)
    dialog.setCancelable(isCancelable)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.view_tips)

    val imvClose = dialog.findViewById<ImageView>(R.id.btnClose)
    val tvContent = dialog.findViewById<TextView>(R.id.tvContent)

    val tvTitle = dialog.findViewById<TextView>(R.id.tvNotice)
    tvTitle.text = title
    tvContent.text = content

    imvClose.setOnClickListener {
        dialog.dismiss()
        iCallBack.onDismiss()
    }

    val width = getDialogWidth()
    dialog.window!!.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
    dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    dialog.show()
}

fun Activity.onShareApp() {
    //Share app
    val sendIntent = Intent()
    sendIntent.action = Intent.ACTION_SEND
    // The shared text is the app name followed by the store listing link built from this app's
    // package name.
    sendIntent.putExtra(Intent.EXTRA_TEXT, AppLayer.getInstance().APP_NAME + " \n https://play.google.com/store/apps/details?id=" + packageName)
    sendIntent.type = "text/plain"
    // A chooser with a null title uses the system's default chooser title.
    startActivity(Intent.createChooser(sendIntent, null))
}

/**
 * Starts the in-app review flow. When requesting it fails, opens the store listing instead: the
 * market scheme is tried first, and on ActivityNotFoundException the web link is used.
 */
fun Activity.onRateApp() {
    Log.e("onRateApp", " onRateApp")
    val manager = ReviewManagerFactory.create(this)
    val request = manager.requestReviewFlow()
    request.addOnCompleteListener {
        Log.e("addOnCompleteListener", "" + it.isSuccessful)
        if (it.isSuccessful){
            // The review flow's completion gives no result about whether a review was left, so the
            // empty listener only waits for the flow to end.
            val flow = manager.launchReviewFlow(this,it.result)
            flow.addOnCompleteListener {

            }
        }else{
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)))
            }
        }
    }
}

/**
 * Asks whether to resume the last unfinished quiz. The mixed id takes priority over the lesson id.
 * "No" clears the saved position and resets progress, while "Yes" switches to the matching topic
 * fragment.
 */
fun AppCompatActivity.onConfirmStart(idLastQuestionMixed: Int, idLastQuestionLessonId:Int) {
    try {
        val dialog = Dialog(this)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_confirm_start_quiz)

        val btnYes = dialog.findViewById<TextView>(R.id.btnYes)
        val btnNo = dialog.findViewById<TextView>(R.id.btnNo)

        val noted = dialog.findViewById<ConstraintLayout>(R.id.viewNote)
        val progressBar = dialog.findViewById<LinearLayout>(R.id.progressBar)

        // Type 1 means a lesson quiz and 0 a mixed quiz, decided by whether a lesson id was
        // passed. The same type is written back when the saved position is cleared.
        val typeSelected = if (idLastQuestionLessonId == 0) {
            0
        } else {
            1
        }

        // Database and reset errors are swallowed here. The dialog is dismissed first, so it
        // closes even when clearing fails.
        btnNo.setOnClickListener {
            try {
                dialog.dismiss()
                DatabaseAccess.getInstance().updateLastQuestion( idLastQuestionMixed, idLastQuestionLessonId,
                        0, typeSelected, 0)

                resetDataProgressbarAnswer()
            } catch (e: Exception) {
            }
        }

        btnYes.setOnClickListener {
            // Swaps the note for a progress indicator while the target fragment is loaded, because
            // the lesson path waits before switching.
            noted.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            try {
                // check mixed id
                if (idLastQuestionMixed != 0) {
                    val mixed = DatabaseAccess.getInstance().getMixedByMixedId(idLastQuestionMixed)
                    switchFragment(
                            ListTopicFragment.switchMixed(
                            mixed.levelID,
                            mixed.levelName,
                            idLastQuestionMixed
                    ), "TopicActivity", true
                    )
                    dialog.dismiss()
                } else {
                    val lesson = DatabaseAccess.getInstance().getLessonByIdLesson(idLastQuestionLessonId)
                    // The lesson path switches after a 700 ms delay so the progress indicator is
                    // visible first. The dialog stays open until the delayed block runs, and
                    // exceptions thrown inside that block are not caught by the surrounding try.
                    Handler(Looper.getMainLooper()).postDelayed({
                        val topicID = lesson.topicID.let {
                            // A lesson with topic id "0" or an empty id falls back to topic "1",
                            // so the topic lookup and topicID.toInt() always get a numeric id.
                            if (it == "0" || TextUtils.isEmpty(it)) {
                                "1"
                            } else {
                                it
                            }
                        }

                        val topic = DatabaseAccess.getInstance().getTopicsByIdQuestion(topicID)
                        val levelName = topic.levelName.let {
                            DatabaseAccess.getInstance().getLevelName(it)
                        }
                        switchFragment(
                                ListTopicFragment.switchLesson(
                                topic.levelID,
                                levelName,
                                topicID.toInt(), idLastQuestionLessonId
                        ), "TopicActivity", true
                        )
                        dialog.dismiss()
                    }, 700)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val width = getDialogWidth()
        dialog.window!!.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * Shows a network error dialog whose message depends on type 1 to 4. Only type 4 also changes the
 * heading, and any other type keeps the layout's default texts.
 */
fun Activity.onCheckNetwork(type: Int) {
    val dialog = Dialog(this)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.view_error_network)

    val tvContent = dialog.findViewById<TextView>(R.id.tvConten)
    val btnClose = dialog.findViewById<TextView>(R.id.btnClose)
    val tvNotice = dialog.findViewById<TextView>(R.id.tvNotice)

    when (type) {
        1 -> {
            tvContent.text = "Please re-connect to the Internet to complete this task.\nIf it still does not work, try again later"
        }
        2 -> {
            tvContent.text = "This feature requires an Internet connection"
        }
        3 -> {
            tvContent.text = "Internet Connection Issue"
        }
        4->{
            tvNotice.text = "Internet Connection"
            tvContent.text = "Please connect to the Internet to see the explanation"
        }
    }

    btnClose.setOnClickListener {
        dialog.dismiss()
    }

    val width = getDialogWidth()
    dialog.window!!.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
    dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    dialog.show()
}


/**
 * Shows the full-width sale banner to users without a purchase. Users who have a purchase skip the
 * banner, and the callback runs at once. The callback also runs when setup throws, so callers
 * continue either way and must pass a non-null iCallBack.
 */
fun Activity.onViewBanner(iCallBack: ICallBackDismissDialog?) {
    try {
        if (!isActivatePurchase()) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.view_purchase_sale)

            val btnBanner = dialog.findViewById<ImageView>(R.id.btnBanner)
            btnBanner.setOnClickListener {
                dialog.dismiss()

                // Tapping the banner opens the purchase screen. The caller's callback runs only
                // when that screen reports it was dismissed, not when the banner itself closes.
                BillingManager.getInstance(this).onViewPurchase(this, (this as BaseActivity).getScreenSizeInches(this), object : ICallBackDismissDialog {
                    override fun onDismiss() {
                        iCallBack!!.onDismiss()
                    }
                })

            }

            dialog.setOnDismissListener {

            }

            // Multiplying by 1.0 keeps the full screen width. For example, 1080 px stays 1080 px.
            val width = (resources.displayMetrics.widthPixels * 1.0).roundToInt()
            dialog.window!!.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            dialog.show()
        } else {
            iCallBack!!.onDismiss()
        }
    } catch (e: Exception) {
        iCallBack!!.onDismiss()
        e.printStackTrace()
    }
}

/**
 * Sends text to the translate app's process-text activity. It runs only on API 23 and above, where
 * ACTION_PROCESS_TEXT exists, and does nothing on older devices or when no matching activity is
 * found.
 */
fun Context.openTranslate(contentTranslate: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val intent = Intent().setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
        val list = packageManager.queryIntentActivities(intent, 0)
        // Every resolved activity from that one package is started, so the loop may open more than
        // one screen when the package registers several handlers.
        for (resolveInfo in list) {
            if (resolveInfo.activityInfo.packageName == "com.google.android.apps.translate") {
                val componentName = resolveInfo.activityInfo.name
                val packageName = resolveInfo.activityInfo.packageName
                val i = Intent().setPackage(packageName).setClassName(packageName, componentName)
                        .setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                        .putExtra(
                                Intent.EXTRA_PROCESS_TEXT,
                                contentTranslate
                        ).putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true)
                startActivity(i)
            }
        }
    }
}

/**
 * Checks whether the translate package is installed. getPackageInfo throws NameNotFoundException
 * when it is absent, and in that case the download prompt is shown as a side effect before false
 * is returned.
 */
fun Context.isAppInstalled(): Boolean{
    var packageInstalled = false
    try {
        packageManager.getPackageInfo(
                "com.google.android.apps.translate",
                0
        )
        packageInstalled = true
    } catch (e: PackageManager.NameNotFoundException) {
        packageInstalled = false
        notificationDownloadTranslate(this)
    }
    return packageInstalled
}

/**
 * Builds a cancelable alert offering to open the store page of the translate app. Both buttons
 * cancel the alert, and "Go" first starts the browser or store intent.
 */
private fun notificationDownloadTranslate(context: Context) {
    val builder = AlertDialog.Builder(context)
    builder.setTitle("Notification")
    builder.setMessage("Won't be able to translate this question without google translate app")
    builder.setCancelable(true)
    builder.setPositiveButton("Go") { dialog, _ ->
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.translate")))
        dialog.cancel()
    }
    builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
    val alert = builder.create()
    alert.show()
}

/**
 * Leaves the quiz screen. When a quiz is in progress, it asks for confirmation first; otherwise it
 * runs the same exit steps at once. Both paths call checkAds, clear the saved last question, reset
 * the exercise model, pop the back stack and remove the quiz fragments.
 */
fun MainActivity.checkConfirmFinish(listener: DialogConfirmFinishListener) {
    if (ExerciseModel.getInstance().isStartQuiz) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_confirm_exit_quiz)

        val btnYes = dialog.findViewById<TextView>(R.id.btnYes)
        val btnNo = dialog.findViewById<TextView>(R.id.btnNo)

        btnNo.setOnClickListener {
            dialog.dismiss()
        }

        btnYes.setOnClickListener {
            try {
                // Errors from the ad check are sent to Crashlytics so they cannot stop the exit.
                // The unconfirmed path below calls checkAds without this guard.
                listener.checkAds()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            dialog.dismiss()

            DatabaseAccess.getInstance().updateLastQuestion( ExerciseModel.getInstance().idMixed,
                    ExerciseModel.getInstance().idLesson, 0, ExerciseModel.getInstance().type, 0)
            AppLayer.getInstance().isListQuizActivity = false
            ExerciseModel.getInstance().onDestroy(false)
            supportFragmentManager.popBackStack()

            // Removes fragments tagged "QuizFragment0" through "QuizFragment20", 21 tags in all,
            // because 0..20 is inclusive. Quiz fragments with higher indexes are not removed.
            for (i in 0..20) {
                removerFragment("QuizFragment$i")
            }
        }

        val width = getDialogWidth()
        dialog.window!!.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.show()
    } else {

        listener.checkAds()

        DatabaseAccess.getInstance().updateLastQuestion( ExerciseModel.getInstance().idMixed,
                ExerciseModel.getInstance().idLesson, 0, ExerciseModel.getInstance().type, 0)
        AppLayer.getInstance().isListQuizActivity = false
        ExerciseModel.getInstance().onDestroy(false)
        supportFragmentManager.popBackStack()

        // Uses the same 21-tag range as the confirmed path, so both exits remove the same quiz
        // fragments.
        for (i in 0..20) {
            removerFragment("QuizFragment$i")
        }
    }
}
