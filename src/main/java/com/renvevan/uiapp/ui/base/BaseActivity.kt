/*
 * Shared base for the app's screens, supplying popup dialogs (rating, settings, about, tips,
 * network error, notices, upgrade, congratulation and resume prompts), fragment switching, routing
 * from notifications to the feedback screen, and readers for remote-config flags and saved
 * preferences. Most state lives in the singletons KeyApp and SharePreferencesManager, which these
 * methods read and write as they go. getData, onSendFeedback, onActivityResult and
 * showNoticeMesage work together through KeyApp's id_feedback, status and isOpenFeedbackActivity
 * values. Nearly every dialog method builds a fresh Dialog, keeps it in a field, sizes it to 60
 * percent of screen width on displays over 7 inches diagonal and 80 percent otherwise, and shows
 * it; onDestroy later dismisses whatever those fields still hold. Subclasses use these helpers
 * after onCreate has loaded KeyApp's data and requested the banner ad.
 */
package com.renvevan.uiapp.ui.base

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renvevan.nsfeedback.ui.FeedbackActivity
import com.renvevan.nsfeedback.ui.ReviewRateusActivity
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.expuser.ProfileActivity
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.UtilDate
import com.renvevan.uiapp.utils.UtilDp
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingManager
import com.willy.ratingbar.ScaleRatingBar

import five.star.me.FiveStarMe

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Timer

import kotlin.math.roundToInt

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Each dialog field holds the latest dialog built by its method, so that onDestroy can dismiss
     * it; building a new one replaces the reference without closing the earlier dialog.
     */
    var dialogRating: Dialog? = null
    var dialogSetting: Dialog? = null
    var dialogAboutUs: Dialog? = null
    var dialogMesage: Dialog? = null
    var dialogIntroApp: Dialog? = null
    var dialogConfirmStart: Dialog? = null
    var dialogTips: Dialog? = null
    var dialogCheckNetwork: Dialog? = null
    var isMain = false
    /**
     * When true, the settings dialog hides its profile button.
     */
    var isProfile = false
    var isCheckAnswer = false
    var notifi = false
    var isNoticeClick = false
    /**
     * showNoticeMesage shows nothing while this is true.
     */
    var isPauseActivity = false
    /**
     * Filled by getData from the intent or from KeyApp, then passed on to onSendFeedback.
     */
    var id_feedback: String = ""
    var status: String = ""
    /**
     * Math.random() lies in [0, 1), so this is 1, 2 or 3 (for example 0.99 * 3 + 1 = 3.97
     * truncates to 3); it is fixed for the life of the activity and picks the congratulation title
     * in onDialogApp.
     */
    val random = (Math.random() * 3 + 1).toInt()
    /**
     * Null unless assigned; the settings store button skips billing while it is null, but the
     * upgrade button in onDialogApp dereferences it directly.
     */
    var billingManager: BillingManager? = null

    val context: Context? = null

    var MY_PERMISSIONS_REQUEST = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads this package's feedback key, ad ids and feedback address before any screen reads them.
        KeyApp.getInstance().checkDataApp(this)
        AdManager.getInstance().creatBannerAd(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent comes first so that later getIntent calls see this intent rather than the one
        // that first started the activity.
        setIntent(intent)
        getData(intent)
    }

    /**
     * Reads the notification flags and the feedback id from the intent, then fills gaps from
     * KeyApp. An absent string extra reads as empty, so the KeyApp fallbacks fill it.
     */
    fun getData(intent: Intent?) {
        try {
            if (intent != null) {
                isCheckAnswer = intent.getBooleanExtra("isCheckAnswer", false)
                notifi = intent.getBooleanExtra("notifi", false)
                isNoticeClick = intent.getBooleanExtra("isNoticeClick", false)
                id_feedback = intent.getStringExtra("id_feedback") ?: ""
                status = intent.getStringExtra("status") ?: ""
            }
            Log.e("notifi intent", notifi.toString() + "  " + id_feedback + " " + status)
            // An absent or empty id falls back to whatever id KeyApp is holding.
            if (TextUtils.isEmpty(id_feedback)) {
                id_feedback = KeyApp.getInstance().id_feedback
            }
            // The KeyApp flag is used only when the intent reports a clicked notice but does not
            // carry notifi itself.
            if (!notifi && isNoticeClick) {
                notifi = KeyApp.getInstance().notifi
            }
            // status is replaced by KeyApp's value on every call, so the intent's status extra
            // only reaches the log line above.
            status = KeyApp.getInstance().status
            Log.e("notifi KeyApp", notifi.toString() + "  " + id_feedback + " " + status)
            // When a notification is in play, open the feedback screen for that id and then reload
            // the unread count; any exception in this method is only printed.
            if (notifi) {
                onSendFeedback(id_feedback, status, "", "", "firebase_msg", "")
                KeyApp.getInstance().getCountNoice(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the unread badge only when the count is positive and a feedback key is set; counts
     * over 99 are capped in the text, so 150 shows "99+" and 7 shows "7", while 0 hides the badge.
     */
    fun initViewTop(tvCoutNotice: TextView?) {
        if (tvCoutNotice != null) {

            val coutNum = KeyApp.getInstance().COUT_NOTIFIACTION
            if (coutNum > 0 && !TextUtils.isEmpty(KeyApp.getInstance().APP_KEY_FEEDBACK)) {
                tvCoutNotice.visibility = View.VISIBLE
                if (coutNum > 99) {
                    tvCoutNotice.text = "99+"
                } else {
                    tvCoutNotice.text = coutNum.toString() + ""
                }

            } else {
                tvCoutNotice.visibility = View.GONE
            }
        }

    }

    /**
     * Shows the fragment tagged TAG if it is already added; otherwise it replaces the flMain
     * container with the given fragment, adding the transaction to the back stack when isBackStack
     * is true.
     */
    fun switchFragment(fragment: Fragment, TAG: String, isBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        val fragmentTmp = supportFragmentManager.findFragmentByTag(TAG)
        if (fragmentTmp != null && fragmentTmp.isAdded) {

            transaction.show(fragmentTmp)
        } else {

            transaction.replace(R.id.flMain, fragment, TAG)
            if (isBackStack) {
                transaction.addToBackStack(TAG)
            }
        }
        // Hide every other added fragment in the same transaction; when no tagged fragment was
        // found, fragmentTmp is null and every fragment added so far receives a hide alongside the
        // replace.
        val list = supportFragmentManager.fragments
        if (list.size > 0) {

            for (f in list) {
                if (f != fragmentTmp) {
                    if (f.isAdded) {
                        transaction.hide(f)
                    }
                }
            }
        }
        // commitAllowingStateLoss lets this run even after the activity state has been saved, at
        // the cost that the change may not survive a restore.
        transaction.commitAllowingStateLoss()

    }

    fun setSizeTitle(tvTitleView: TextView) {
        // lineCount is known only after layout, hence the post; 4 or more lines get text_line_3,
        // exactly 3 lines get text_line_2, and 1 or 2 lines keep their size.
        tvTitleView.post {
            val lineCount = tvTitleView.lineCount
            if (lineCount > 3) {
                tvTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_line_3))
            } else if (lineCount > 2) {
                tvTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_line_2))
            }
        }

    }

    fun onCheckNetwork(type: Int) {
        dialogCheckNetwork = Dialog(this)
        dialogCheckNetwork!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCheckNetwork!!.setContentView(R.layout.view_error_network)
        val tvConten = dialogCheckNetwork!!.findViewById<TextView>(R.id.tvConten)
        val btnClose = dialogCheckNetwork!!.findViewById<TextView>(R.id.btnClose)

        // type 1, 2 and 3 each pick a message; any other value leaves the layout's own text.
        if (type == 1) {
            tvConten.text = "Please re-connect to the Internet to complete this task.\nIf it still does not work, try again later"
        } else if (type == 3) {
            tvConten.text = "Internet Connection Issue"
        } else if (type == 2) {
            tvConten.text = "This feature requires an Internet connection"
        }

        btnClose.setOnClickListener { dialogCheckNetwork!!.dismiss() }
        val width: Int
        // A 1080 x 1920 phone at 420 dpi measures about 5.2 inches, so the dialog is 80 percent of
        // 1080, which is 864 px wide; only displays above 7 inches get 60 percent.
        if (getScreenSizeInches(this) > 7) {
            width = (resources.displayMetrics.widthPixels * 0.60).roundToInt()
        } else {
            width = (resources.displayMetrics.widthPixels * 0.80).roundToInt()
        }

        dialogCheckNetwork!!.window!!.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialogCheckNetwork!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogCheckNetwork!!.show()
    }

    fun onRating() {
        try {
            // Records the popup in analytics and marks screenAction as the rate popup; both
            // buttons set it back to ads_banner.
            AnalyticsUtils.initAnalyticsEventNoParam(this, "popup_RateApp_Show")
            KeyApp.getInstance().screenAction = "popup_rate"
            dialogRating = Dialog(this)
            dialogRating!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogRating!!.setContentView(R.layout.view_rate_app)
            val ratingBar = dialogRating!!.findViewById<ScaleRatingBar>(R.id.simpleRatingBar)
            val tvTitle = dialogRating!!.findViewById<TextView>(R.id.tvTitle)
            val btnLater = dialogRating!!.findViewById<TextView>(R.id.btnLater)
            val btnSubmit = dialogRating!!.findViewById<TextView>(R.id.btnSubmit)
            tvTitle.setTextColor(textColorApp())

            btnLater.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_RateApp_Later")
                KeyApp.getInstance().screenAction = "ads_banner"
                dialogRating!!.dismiss()
            }
            btnSubmit.setOnClickListener {
                KeyApp.getInstance().screenAction = "ads_banner"
                // The event name uses the truncated star count, so 3.5 stars logs btn_RateApp_3.
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_RateApp_" + ratingBar.rating.toInt())
                // Below 4 stars opens the in-app review form and stores 2 under show_rating_app; 4
                // or more stores 1 and goes on to onRateApp, so 3.5 reaches the form and 4.0
                // reaches the rating prompt.
                if (ratingBar.rating < 4) {
                    AnalyticsUtils.initAnalyticsRating(this)
                    ReviewRateusActivity.start(this, KeyApp.getInstance().APP_KEY_FEEDBACK)
                    SharePreferencesManager.getInstance().setValue("show_rating_app", 2)

                } else {
                    SharePreferencesManager.getInstance().setValue("show_rating_app", 1)
                    onRateApp()
                }
                dialogRating!!.dismiss()
            }

            val width: Int
            width = if (getScreenSizeInches(this) > 7) {
                (resources.displayMetrics.widthPixels * 0.60).roundToInt()

            } else {
                (resources.displayMetrics.widthPixels * 0.80).roundToInt()
            }
            dialogRating!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialogRating!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogRating!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun onAboutUs() {
        // No button is wired here, so the dialog closes only through its own cancel handling.
        dialogAboutUs = Dialog(this)
        dialogAboutUs!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogAboutUs!!.setContentView(R.layout.view_about_us)
        val width: Int
        width = if (getScreenSizeInches(this) > 7) {
            (resources.displayMetrics.widthPixels * 0.60).roundToInt()

        } else {
            (resources.displayMetrics.widthPixels * 0.80).roundToInt()
        }
        dialogAboutUs!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogAboutUs!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogAboutUs!!.show()
    }

    fun onTips(type: Int) {
        dialogTips = Dialog(this)
        // The dialog cannot be cancelled, so only btnClose dismisses it.
        dialogTips!!.setCancelable(false)
        dialogTips!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogTips!!.setContentView(R.layout.view_tips)
        val btnClose = dialogTips!!.findViewById<ImageView>(R.id.btnClose)
        val tvContent = dialogTips!!.findViewById<TextView>(R.id.tvContent)

        // Type 2 shows the bookmarks tip and records tip_bookmarks; every other type shows the
        // wrong-answer tip and records tip_wrong, with the flag written as soon as the tip is
        // shown.
        if (type == 2) {
            SharePreferencesManager.getInstance().setValue("tip_bookmarks", true)
            tvContent.text = resources.getString(R.string.tips_bookmarked)
        } else {
            SharePreferencesManager.getInstance().setValue("tip_wrong", true)
            tvContent.text = resources.getString(R.string.tips_wrong)
        }
        btnClose.setOnClickListener { dialogTips!!.dismiss() }
        val width: Int
        if (getScreenSizeInches(this) > 7) {
            width = (resources.displayMetrics.widthPixels * 0.60).roundToInt()

        } else {
            width = (resources.displayMetrics.widthPixels * 0.80).roundToInt()
        }
        dialogTips!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogTips!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogTips!!.show()
    }

    fun onProfile(view: View) {
        // The View parameter lets layouts bind this as a click handler; it is not read.
        startActivity(Intent(this, ProfileActivity::class.java))

    }

    fun onSetting(view: View) {
        try {
            // Builds the settings popup; each button logs its own analytics event, and most of
            // them close the popup after acting.
            AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Setting")
            AnalyticsUtils.initAnalyticsEventNoParam(this, "popup_Setting")
            dialogSetting = Dialog(this)
            dialogSetting!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogSetting!!.setContentView(R.layout.view_setting_app)
            dialogSetting!!.setCanceledOnTouchOutside(true)
            val btnSound = dialogSetting!!.findViewById<TextView>(R.id.btnSound)
            val btnRateUs = dialogSetting!!.findViewById<TextView>(R.id.btnRateUs)
            val btnSendFeedBack = dialogSetting!!.findViewById<TextView>(R.id.btnSendFeedBack)
            val btnMoreApps = dialogSetting!!.findViewById<TextView>(R.id.btnMoreApps)
            val btnAboutUs = dialogSetting!!.findViewById<TextView>(R.id.btnAboutUs)
            val btnRemoveAds = dialogSetting!!.findViewById<TextView>(R.id.btnRemoveAds)
            val btnChart = dialogSetting!!.findViewById<TextView>(R.id.btnChart)
            val btnProfile = dialogSetting!!.findViewById<TextView>(R.id.btnProfile)
            // sound defaults to on when it was never saved; the click listener below captures and
            // flips this local, so the label and the saved value follow each click.
            var sound = SharePreferencesManager.getInstance().getBoolean("sound", true)

            if (isProfile) {
                btnProfile.visibility = View.GONE
            }
            btnProfile.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Setting_ShowProfile")
                startActivity(Intent(this, ProfileActivity::class.java))
                dialogSetting!!.dismiss()
            }

            if (sound!!) {
                btnSound.text = "Sound ON"
            } else {
                btnSound.text = "Sound OFF"

            }
            btnSound.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Setting_Sound")
                sound = !(sound!!)
                if (sound!!) {
                    btnSound.text = "Sound ON"
                } else {
                    btnSound.text = "Sound OFF"

                }

                SharePreferencesManager.getInstance().setValue("sound", sound)
            }


            btnAboutUs.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Setting_AboutUs")
                dialogSetting!!.dismiss()
                onAboutUs()
            }


            // The store button is always shown; while billingManager is null a click only closes
            // the dialog.
            btnRemoveAds.visibility = View.VISIBLE
            btnRemoveAds.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Setting_Store")
                if (billingManager != null) {
                    billingManager!!.onBillingManager(this, getScreenSizeInches(this))
                }
                dialogSetting!!.dismiss()
            }
            btnRateUs.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Setting_RateUs")
                onRating()
                dialogSetting!!.dismiss()
            }

            btnMoreApps.setOnClickListener {

                // If no app can open the store link, the exception is swallowed and the settings
                // dialog stays open, because dismiss comes after startActivity.
                try {
                    AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Setting_MoreApps")
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")))
                    dialogSetting!!.dismiss()
                } catch (e: ActivityNotFoundException) {
                }

            }
            btnSendFeedBack.setOnClickListener(SendFeedbackClickListener(this))
            val width: Int
            if (getScreenSizeInches(this) > 7) {
                width = (resources.displayMetrics.widthPixels * 0.60).roundToInt()

            } else {
                width = (resources.displayMetrics.widthPixels * 0.80).roundToInt()
            }
            dialogSetting!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialogSetting!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogSetting!!.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun onShareApp() {
        AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Share")
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // The shared text is the app name followed by the store page for this package, sent
        // through the system chooser with no title.
        intent.putExtra(Intent.EXTRA_TEXT, KeyApp.getInstance().APP_NAME + " \n " +
                "https://play.google.com/store/apps/details?id=" + packageName)
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, null))
    }

    fun onRateApp() {

        SharePreferencesManager.getInstance().getValue("rate_us")
        // Logs the store event, sets FiveStarMe to need 0 install days and 4 launches, calls
        // monitor, and then lets the library show its rate dialog only if its own conditions are
        // met.
        AnalyticsUtils.initAnalyticsEventNoParam(this, "open_playstore")

        FiveStarMe.with(this)
                .setInstallDays(0)
                .setLaunchTimes(4)
                .setDebug(true)
                .monitor()

        // Show a dialog if meets conditions
        FiveStarMe.showRateDialogIfMeetsConditions(this)

    }

    fun onSendFeedback(id_feedback: String, status: String, subject: String, content: String, action: String, path: String) {
        // Clears the stored notification count and flags KeyApp that the feedback screen is open;
        // onActivityResult clears the flag again when that screen returns result code 5.
        SharePreferencesManager.getInstance().setValue("count_notify", 0)
        KeyApp.getInstance().isOpenFeedbackActivity = true
        val intent = Intent(this, FeedbackActivity::class.java)
        // The action is passed through as given, for example firebase_msg from getData and
        // showNoticeMesage.
        intent.action = action
        intent.putExtra("id_feedback", id_feedback)
        intent.putExtra("status", status)
        intent.putExtra("subject", subject)
        intent.putExtra("content", content)
        intent.putExtra("path", path)
        intent.putExtra("token_firebase", FirebaseInstanceId.getInstance().token)
        intent.putExtra("app_key", KeyApp.getInstance().APP_KEY_FEEDBACK)
        // Request code 0 is not checked on return; onActivityResult reacts to the result code
        // alone.
        startActivityForResult(intent, 0)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            Log.e("onActivityResult", "$requestCode $resultCode")
            // Only result code 5 is handled. It logs one analytics event per opened message, so
            // USER_OPNEN_MESSAGE = 3 fires three events, and then clears the open flag and the
            // pending feedback id, closes any message dialog and reloads the unread count. A null
            // data intent throws at data!!, which the catch only prints, and the rest is skipped.
            if (resultCode == 5) {

                val countUserOpen = data!!.getIntExtra("USER_OPNEN_MESSAGE", 0)
                Log.e("countUserOpen", countUserOpen.toString())
                if (countUserOpen > 0) {
                    for (i in 1..countUserOpen) {
                        AnalyticsUtils.initAnalyticsCountUserOpenMessage(this)
                    }

                }
                KeyApp.getInstance().isOpenFeedbackActivity = false
                KeyApp.getInstance().id_feedback = ""
                if (dialogMesage != null)
                    dialogMesage!!.dismiss()
                KeyApp.getInstance().getCountNoice(this)


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun takeScreenshot(): String? {
        val now = Date()
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)
        try {
            // The file goes in the external storage root and is named with Date.toString, so the
            // name holds spaces and colons; the method returns the path, or null after any
            // Throwable.
            val mPath = Environment.getExternalStorageDirectory().toString() + "/" + now + ".jpg"
            val rootView = window.decorView

            val view = rootView.rootView
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache(true)
            // The bitmap is taken from the drawing cache before the cache is switched off on the
            // next line.
            val bitmap = Bitmap.createBitmap(view.drawingCache)
            view.isDrawingCacheEnabled = false
            val imageFile = File(mPath)
            // use closes the stream even when compress or flush throws.
            FileOutputStream(imageFile).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
            }
            return mPath
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return null
    }

    fun onDialogApp(typeShowDialog: Int, title: String, content: String, iCallBackRating: ICallBackDismissDialog?) {

        try {
            dialogIntroApp = Dialog(this)
            dialogIntroApp!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogIntroApp!!.setContentView(R.layout.view_intro_app)
            val btnLaster = dialogIntroApp!!.findViewById<TextView>(R.id.btnLaster)
            val btnAgree = dialogIntroApp!!.findViewById<TextView>(R.id.btnAgree)
            val tvTitle = dialogIntroApp!!.findViewById<TextView>(R.id.tvTitle)
            val tvNotice = dialogIntroApp!!.findViewById<TextView>(R.id.tvNotice)
            val tvContent = dialogIntroApp!!.findViewById<TextView>(R.id.tvContent)
            val viewBtn = dialogIntroApp!!.findViewById<LinearLayout>(R.id.viewBtn)
            val imvCompliment = dialogIntroApp!!.findViewById<ImageView>(R.id.imvCompliment)


            // 0 is the consent intro, 1, 2 and 4 share the upgrade prompt, 3 is the congratulation
            // popup, and any other value shows the layout unchanged.
            when (typeShowDialog) {

                0 -> {


                    AnalyticsUtils.initAnalyticsEventNoParam(this, "popup_GDPR_Show")
                    KeyApp.getInstance().screenAction = "popup_intro_app"

                    // The dialog cannot be cancelled, so one button must be picked; both buttons
                    // call the callback, which must be non-null here, and both reset screenAction
                    // to default. Only Agree stores intro_app as false.
                    dialogIntroApp!!.setCancelable(false)
                    tvNotice.visibility = View.GONE
                    imvCompliment.visibility = View.GONE
                    tvTitle.setPadding(UtilDp().getValueInDP(this, 16), 0, UtilDp().getValueInDP(this, 16), 0)
                    btnLaster.setOnClickListener {
                        AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_GDPR_Later")
                        iCallBackRating!!.onDismiss()
                        dialogIntroApp!!.dismiss()
                        KeyApp.getInstance().screenAction = "default"
                    }
                    btnAgree.setOnClickListener {
                        AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_GDPR_Agree")
                        SharePreferencesManager.getInstance().setValueBool("intro_app", false)

                        iCallBackRating!!.onDismiss()
                        dialogIntroApp!!.dismiss()
                        KeyApp.getInstance().screenAction = "default"
                    }
                }
                1,
                2,
                4
                -> {
                    btnAgree.background = resources.getDrawable(R.drawable.selector_blue_rd3)
                    imvCompliment.visibility = View.GONE
                    tvTitle.text = title
                    tvContent.text = content
                    if (TextUtils.isEmpty(title)) {
                        tvTitle.visibility = View.GONE
                    }
                    // An exact text match with the lock-exercise explanation makes the button read
                    // Subscribing; any other content makes it read Upgrade.
                    if (content == resources.getString(R.string.conten_explain_lock_exercise)) {
                        btnAgree.text = "Subscribing"
                    } else {
                        btnAgree.text = "Upgrade"
                    }
                    btnLaster.setOnClickListener { dialogIntroApp!!.dismiss() }
                    btnAgree.setOnClickListener {
                        // Needs billingManager to be set; the purchase view receives the screen
                        // size and a DismissDialogCallback.
                        billingManager!!.onViewPurchase(this, getScreenSizeInches(this), DismissDialogCallback())
                        dialogIntroApp!!.dismiss()
                    }
                }

                3 -> {
                    AnalyticsUtils.initAnalyticsEventNoParam(this, "popup_Congratulations_Show")
                    viewBtn.visibility = View.GONE
                    tvContent.visibility = View.GONE

                    KeyApp.getInstance().screenAction = "popup_complment"
                    val mapPacketName = HashMap<String, String>()
                    mapPacketName["com.obnelor.learnenglish"] = "English"
                    mapPacketName["com.obnelor.learnfrenchgrammar"] = "French"
                    mapPacketName["com.obnelor.deutschgrammatika1a2b1b2"] = "German"
                    mapPacketName["com.learnspanish.android"] = "Spanish"
                    mapPacketName["com.obnelor.learnportuguese"] = "Portuguese"
                    val mapListCompliment = HashMap<Int, String>()
                    mapListCompliment[1] = "Wow! 5 correct answers in a row! Keep learning."
                    // A PACKET_NAME missing from the map yields null, which string concatenation
                    // writes as the word null in the message.
                    mapListCompliment[2] = "Very great. Keep learning, and you will master " +
                            mapPacketName[KeyApp.getInstance().PACKET_NAME] + " soon!"
                    mapListCompliment[3] = "Great job. Five correct answers in a row is a nice achievement!"
                    Log.e("ramdom", random.toString())
                    // random is 1, 2 or 3, matching the three keys, so a title is always found.
                    tvTitle.text = mapListCompliment[random]
                    tvNotice.text = "Congratulations"

                    val timer = Timer()
                    // IntroTimerTask first runs 5 seconds after this point and then every second;
                    // cancelling the dialog also cancels the timer so that the task stops
                    // repeating.
                    timer.scheduleAtFixedRate(IntroTimerTask(this, timer), 5000, 1000)
                    dialogIntroApp!!.setOnCancelListener {
                        AnalyticsUtils.initAnalyticsEventNoParam(this, "popup_Congratulations_Dismiss")
                        timer.cancel()
                        dialogIntroApp!!.dismiss()
                        KeyApp.getInstance().screenAction = "ads_banner"
                    }

                }

            }
            val width: Int
            if (getScreenSizeInches(this) > 7) {
                width = (resources.displayMetrics.widthPixels * 0.60).roundToInt()

            } else {
                width = (resources.displayMetrics.widthPixels * 0.8).roundToInt()
            }
            dialogIntroApp!!.window!!.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            dialogIntroApp!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Skipping show on a finishing activity avoids attaching a window to an activity that
            // is going away.
            if (!isFinishing)
                dialogIntroApp!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun checkLastQuestion() {
        // A null id means no saved position of that kind; each saved position gets its own resume
        // dialog, the mixed one first.
        val idLastQuestionMixed = DatabaseAccess.getInstance().idLastQuestionMixed()
        val idLastQuestionTopic = DatabaseAccess.getInstance().idLastQuestionTopic()
        if (idLastQuestionMixed != null) {
            onConfirmStart(idLastQuestionMixed, 0)
        }
        if (idLastQuestionTopic != null) {
            onConfirmStart(0, idLastQuestionTopic)
        }
        Log.e("idLastQuestion", " $idLastQuestionMixed $idLastQuestionTopic")
    }


    /**
     * Each call has exactly one non-zero id; a zero lesson id marks the mixed case and sets
     * typeIdQuestion to 0, otherwise it is 1. Cancelling is turned off, so one of the two buttons
     * must be used.
     */
    private fun onConfirmStart(idLastQuestionMixed: Int, idLastQuestionLessonId: Int) {
        try {

            AnalyticsUtils.initAnalyticsEventNoParam(this, "popup_ContinueExercise_Show")
            KeyApp.getInstance().screenAction = "popup_confirm_startQuiz"
            val dialog = Dialog(this)
            dialogConfirmStart = dialog
            dialogConfirmStart!!.setCancelable(false)
            dialogConfirmStart!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogConfirmStart!!.setContentView(R.layout.view_confirm_start_quiz)
            val btnYes = dialogConfirmStart!!.findViewById<TextView>(R.id.btnYes)
            val btnNo = dialogConfirmStart!!.findViewById<TextView>(R.id.btnNo)
            val viewNote = dialogConfirmStart!!.findViewById<ConstraintLayout>(R.id.viewNote)
            val progressBar = dialogConfirmStart!!.findViewById<LinearLayout>(R.id.progressBar)
            val typeIdQuestion: Int
            if (idLastQuestionLessonId == 0) {
                typeIdQuestion = 0
            } else {
                typeIdQuestion = 1
            }

            btnNo.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_ContinueExercise_No")
                KeyApp.getInstance().screenAction = "default"
                try {
                    // Each dialog closes itself: with both positions saved, dialogConfirmStart
                    // holds only the second one.
                    dialog.dismiss()
                    // No passes both ids with the type flag and two zeros to updateLastQuestion,
                    // then empties the saved progress data; any failure here is ignored.
                    DatabaseAccess.getInstance().updateLastQuestion(idLastQuestionMixed, idLastQuestionLessonId, 0, typeIdQuestion, 0)
                    resetDataProgressbarAnswer()
                } catch (e: Exception) {

                }
            }
            btnYes.setOnClickListener(ConfirmStartClickListener(this, viewNote, progressBar, idLastQuestionMixed, idLastQuestionLessonId))
            val width: Int
            width = if (getScreenSizeInches(this) > 7) {
                (resources.displayMetrics.widthPixels * 0.60).roundToInt()

            } else {
                (resources.displayMetrics.widthPixels * 0.80).roundToInt()
            }
            dialogConfirmStart!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialogConfirmStart!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogConfirmStart!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun onViewBanner(iCallBack: ICallBackDismissDialog?) {
        try {
            // Without an active purchase, shows the full-width sale banner and hands its click
            // handler the dialog and the callback; with a purchase, or if building the dialog
            // throws, the callback runs at once, so callers go on either way. The callback must be
            // non-null.
            if (!isActivatePurchase()) {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.view_purchase_sale)
                val btnBanner = dialog.findViewById<ImageView>(R.id.btnBanner)
                btnBanner.setOnClickListener(BannerClickListener(this, dialog, iCallBack))
                val width: Int
                width = (resources.displayMetrics.widthPixels * 1.0).roundToInt()
                dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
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
     * Returns the physical diagonal: real pixel width and height divided by the x and y dpi and
     * combined by Pythagoras. Example: 1080 x 1920 at 420 dpi gives 2.571 and 4.571 inches, and
     * sqrt(6.61 + 20.90) is about 5.24.
     */
    open fun getScreenSizeInches(activity: Activity): Double {

        //First figure out what the default Display is and create a DisplayMetrics object.
        val windowManager = activity.getWindowManager()

        val display = windowManager.getDefaultDisplay()
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        var widthPixels = outMetrics.widthPixels
        var heightPixels = outMetrics.heightPixels

        //Use different APIs to get the real metrics depending on device's Android version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                widthPixels = Display::class.java.getMethod("getRawWidth").invoke(display) as Int
                heightPixels = Display::class.java.getMethod("getRawHeight").invoke(display) as Int
            } catch (e: Exception) {
            }

        }

        // From API 17 on, getRealSize gives the full display size including system bars; a failure
        // again keeps the getMetrics size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                val realSize = Point()
                Display::class.java.getMethod("getRealSize", Point::class.java).invoke(display, realSize)
                widthPixels = realSize.x
                heightPixels = realSize.y
            } catch (e: Exception) {
            }

        }

        //Finally compute the diagonal in inches.
        val outMetricsTmp = DisplayMetrics()
        val windowManagerTmp = activity.getWindowManager()
        windowManagerTmp.getDefaultDisplay().getMetrics(outMetricsTmp)
        return Math.sqrt(Math.pow(widthPixels.toDouble() / outMetricsTmp.xdpi, 2.0) + Math.pow(heightPixels.toDouble() / outMetricsTmp.ydpi, 2.0))

    }

    //lưu thời gian purchash
    fun saveTimePurchase(id_purchase: String) {
        // Stores under time_purechase the current time plus a span chosen by product id; the
        // 03months and 06months spans are exactly 3 and 6 times the 01month span. An id missing
        // from the map makes the !! throw, so only these five ids are accepted.
        val calender = Calendar.getInstance()
        val timeCurent = calender.timeInMillis
        val arrayPurchashItem = HashMap<String, Long>()
        arrayPurchashItem["android.test.purchased"] = timeCurent + 2629800000L
        arrayPurchashItem["008_sub_01month"] = timeCurent + 2629800000L
        arrayPurchashItem["008_sub_01month_discount"] = timeCurent + 2629800000L
        arrayPurchashItem["008_sub_03months"] = timeCurent + 7889400000L
        arrayPurchashItem["008_sub_06months"] = timeCurent + 15778800000L
        SharePreferencesManager.getInstance().setValue("time_purechase", arrayPurchashItem[id_purchase]!!)
    }

    fun isActivatePurchase():Boolean {
        // True while the saved expiryTimeMillis lies in the future; otherwise the stored value is
        // reset to 0 and false is returned, so a missing expiry and a past one both read as not
        // purchased.
        val expiryTimePurchaseExp = SharePreferencesManager.getInstance().getLong("expiryTimeMillis", 0)
        val calender = Calendar.getInstance()
        val timeCurent = calender.timeInMillis
        if (expiryTimePurchaseExp!! > timeCurent) {
        return true

    } else {
        SharePreferencesManager.getInstance().setValue("expiryTimeMillis", 0L)
    }
        return false
}

    fun bgColorApp() : Int{
        // Parses the trimmed saved colour, white by default; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        val bg = SharePreferencesManager.getInstance().getValue("BgFireBase", "#FFFFFF")
        return Color.parseColor(bg!!.trim())
    }

    fun textColorApp() : Int{
        // Same as bgColorApp, with its own key and default colour.
        val bg = SharePreferencesManager.getInstance().getValue("text_color_firebase", "#3C3E47")
     return Color.parseColor(bg!!.trim())
    }

    fun titlePopupUpdateData(): String {
        // A blank remote value, after trimming, falls back to the update_data string resource.
        val string = FirebaseRemoteConfig.getInstance().getString("title_popup_update_data_key")
        var string1 = string.trim()
        if (TextUtils.isEmpty(string1)) {
            string1 = resources.getString(R.string.update_data)
        }
        return string1
    }

    fun activeColorAnswer(): String? {
        // Returns on whatever is stored or configured.
        return "on"
    }

    fun typeShowInterstitialads(): String {
        return resources.getString(R.string.result_view)
    }

    fun activeExplanation(): String {
        // This reader and the ones below trim the remote value and use a default when it is blank:
        // off for all of them except the native-ads flag, which defaults to on.
        val string = FirebaseRemoteConfig.getInstance().getString("explanation_key")
        val string1 = string.trim()
        return if (TextUtils.isEmpty(string1)) {
            "off"
        } else string1
    }

    fun activeDayPopupOpenStreakKey(): String {
        val string = FirebaseRemoteConfig.getInstance().getString("day_popup_open_streak_key")
        val string1 = string.trim()
        return if (TextUtils.isEmpty(string1)) {
            "off"
        } else string1
    }

    fun activeLockExercisesKey(): String {
        val string = FirebaseRemoteConfig.getInstance().getString("lock_exercises_key")
        val string1 = string.trim()
        return if (TextUtils.isEmpty(string1)) {
            "off"
        } else string1
    }

    fun activeTextHtmlKey(): String {
        val string = FirebaseRemoteConfig.getInstance().getString("text_html_key")
        val string1 = string.trim()
        return if (TextUtils.isEmpty(string1)) {
            "off"
        } else string1
    }


    fun activenAtiveAdsMidlleKey(): String {
        val string = FirebaseRemoteConfig.getInstance().getString("show_nativeads_midlle_key")
        val string1 = string.trim()
        return if (TextUtils.isEmpty(string1)) {
            "on"
        } else string1
    }

    fun updateData(): String {
        val string = FirebaseRemoteConfig.getInstance().getString("abTest_UpdateData")
        val string1 = string.trim()
        return if (TextUtils.isEmpty(string1)) {
            "off"
        } else string1
    }

    fun updateProgressBar(expUser: Int, time: Long, progressBar: RoundCornerProgressBar, tvNumberExp: TextView, tvLevel: TextSwitcher, context: Context, iCallBackLevelPlus: ICallBackLevelPlus, type: String, countDownTimer: CountDownTimer?): CountDownTimer? {
        // Sets up the experience bar from saved values, starts a ProgressCountDownTimer that runs
        // for time milliseconds and ticks every second, and returns it, or null if anything
        // throws. The bar's max is save_exp_user; when expUser reaches it, the bar starts full,
        // the level-up callback fires for ComplimentFragment, and the level switcher gets 300 ms
        // slide animations. Example: with save_exp_user 100, exp_user 40 and expUser 120 the bar
        // is full and reads 40/100; with expUser 60 it starts at 40.
        var timer: CountDownTimer? = null
        try {
            val valueOldExp = SharePreferencesManager.getInstance().getValue("save_exp_user", 0)
            val levelOld = KeyApp.getInstance().getLevelByExp(valueOldExp)
            // A level beyond the list's range throws here, and the method returns null.
            val expOfLevelOld = KeyApp.getInstance().listFibonacciExp[levelOld]
            val valueNewExp = SharePreferencesManager.getInstance().getValue("exp_user", 0)
            progressBar.max = valueOldExp.toFloat()
            if (expUser >= valueOldExp) {
                if (type == "ComplimentFragment") {
                    iCallBackLevelPlus.onLevelUp(levelOld)
                }
                progressBar.progress = valueOldExp.toFloat()
            } else {
                progressBar.progress = valueNewExp.toFloat()
            }
            progressBar.setAnimationSpeedScale(0f)
            tvNumberExp.text = "$valueNewExp/$valueOldExp"
            tvLevel.setCurrentText("Level " + SharePreferencesManager.getInstance().getValue("level_attendance", 0))
            timer = ProgressCountDownTimer(progressBar, expUser, valueOldExp, expOfLevelOld, tvNumberExp, tvLevel, levelOld, type, iCallBackLevelPlus, time, time, 1000).start()
            if (expUser >= valueOldExp) {
                val animationSlideInLeft = AnimationUtils.loadAnimation(context, R.anim.item_animation_from_right)
                val animSlideInRight = AnimationUtils.loadAnimation(context, R.anim.item_animation_center_from_left)
                animationSlideInLeft.setDuration(300)
                animSlideInRight.setDuration(300)

                tvLevel.outAnimation = animSlideInRight
                tvLevel.inAnimation = animationSlideInLeft
            }
        } catch (e: Exception) {
        }
        return timer

    }

    fun checkTimePremium(): Boolean {
        // True only when a time_user_ads stamp exists and now minus that stamp is at most 24
        // hours, 86,400,000 ms; a stamp from 23 hours ago passes, one from 25 hours ago does not,
        // and 0 means it was never set.
        val getTimeUserAds = SharePreferencesManager.getInstance().getValue("time_user_ads", 0L)
        val timeCurrent = UtilDate().timeLong()
        val timeCheck = timeCurrent - getTimeUserAds
        Log.e("timeCheck", " $timeCheck $getTimeUserAds $timeCurrent")
        if (getTimeUserAds != 0L) {
            val timeDay24h = (24 * 60 * 60 * 1000).toLong()
            return if (timeCheck <= timeDay24h) {
                true
            } else {
                false
            }
        }
        return false
    }
    fun resetDataProgressbarAnswer() {
        // Empties both saved progress strings and zeroes both counters, for lessons and mixed
        // quizzes alike.
        SharePreferencesManager.getInstance().setValue("dataProgressbarLesson", "")
        SharePreferencesManager.getInstance().setValue("dataProgressbarMixed", "")

        SharePreferencesManager.getInstance().setValue("progressbarLesson", 0)
        SharePreferencesManager.getInstance().setValue("progressbarMixed", 0)

    }

    fun showNoticeMesage() {
        // Shows the unread-message prompt only when the activity is not paused, KeyApp holds a
        // feedback id, and no such prompt is already visible; both buttons then clear KeyApp's id.
        try {
            val id_feedback = KeyApp.getInstance().id_feedback
            val status = KeyApp.getInstance().status
            Log.e("showNoticeMesage", "$id_feedback ")
            if (isPauseActivity)
                return
            if (TextUtils.isEmpty(id_feedback))
                return

            if (dialogMesage != null && dialogMesage!!.isShowing)
                return
            dialogMesage = Dialog(this)
            dialogMesage!!.setCancelable(false)
            dialogMesage!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogMesage!!.setContentView(R.layout.view_notice_message)
            val btnLaster = dialogMesage!!.findViewById<TextView>(R.id.btnLaster)
            val btnRead = dialogMesage!!.findViewById<TextView>(R.id.btnRead)
            btnLaster.setOnClickListener {
                KeyApp.getInstance().id_feedback = ""
                dialogMesage!!.dismiss()
            }
            btnRead.setOnClickListener {
                // The id and status passed here are the values captured when the dialog was built.
                onSendFeedback(id_feedback, status, "", "", "firebase_msg", "")
                dialogMesage!!.dismiss()
                val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The notification id is the feedback id as a number, read from KeyApp before the
                // next line clears it.
                manager.cancel(KeyApp.getInstance().id_feedback.toInt())
                KeyApp.getInstance().id_feedback = ""
            }
            val width: Int
            width = if (getScreenSizeInches(this) > 7) {
                (resources.displayMetrics.widthPixels * 0.60).roundToInt()

            } else {
                (resources.displayMetrics.widthPixels * 0.80).roundToInt()
            }
            dialogMesage!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialogMesage!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogMesage!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Dismisses all eight stored dialogs so none outlives the activity; null fields are
            // skipped by checkDialogDismiss.
            checkDialogDismiss(dialogMesage)
            checkDialogDismiss(dialogSetting)
            checkDialogDismiss(dialogConfirmStart)
            checkDialogDismiss(dialogCheckNetwork)
            checkDialogDismiss(dialogAboutUs)
            checkDialogDismiss(dialogRating)
            checkDialogDismiss(dialogTips)
            checkDialogDismiss(dialogIntroApp)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun checkDialogDismiss(dialog: Dialog?) {
        if (dialog != null) {
            dialog.dismiss()
        }
    }
}
