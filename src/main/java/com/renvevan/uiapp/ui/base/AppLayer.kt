/*
 * A process-wide singleton that holds app configuration strings, ad unit IDs, feedback state and
 * cached lesson, topic and mixed data, all as mutable fields that other code reads and writes.
 * initializeInstance must run before getInstance, which throws until then. getCountNoice fetches
 * the unread feedback count in the background, stores it in COUT_NOTIFIACTION, posts a sticky
 * event and persists the value. checkDataApp relaunches the app when APP_NAME is empty, and
 * trackingOpenExercise reports milestone counts to analytics.
 */
package com.renvevan.uiapp.ui.base

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import com.renvevan.nsfeedback.data.model.ResponeBase
import com.renvevan.nsfeedback.data.rest.RestAPI
import com.renvevan.uiapp.data.model.english.Lesson
import com.renvevan.uiapp.data.model.english.LessonNumberAnswer
import com.renvevan.uiapp.data.model.english.Mixed
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.ext.activeCheckNetworkBtnExplanation
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AppLayer {
    var APP_NAME: String = String()
    var APP_KEY_FEEDBACK: String = String()
    var PACKET_NAME: String = String()
    var GMAIL_FEEDBACK: String = String()
    var KEY_BILLING_BASE64: String = String()
    var ID_ADMOD_BANNER: String = String()
    var ID_ADMOD_Interstitial: String = String()
    var ID_ADMOD_Rewarded: String = String()

    var ID_ADMOD_Native: String = String()
    var id_feedback: String = ""
    var status: String = ""
    var countSendFeedBack: Int = 0
    var isAativeExerciseModel: Boolean = false
    var eventClickNativeAds: String = ""
    var dateInstall: String = ""
    var timeStart: Long = 0
    /**
     * Lives only as long as this instance and is never persisted, so milestones restart with each
     * new process.
     */
    private var countOpenExercise = 0
    var isLessonGrammar: Boolean = false
    var isOpenFeedbackActivity = false

    /**
     * These stay null until other code assigns them, so readers must handle null.
     */
    var itemsLesson: ArrayList<Lesson>? = null
    var itemsTopic: Topics? = null
    var itemsMixed: ArrayList<Mixed>? = null

    var lessonNumberAnswer:ArrayList<LessonNumberAnswer> = arrayListOf()
    var COUT_NOTIFIACTION: Int = 0

    var notifi: Boolean = false

    var IS_OPEN_APP = false

    var isListQuizActivity = false

    /**
     * Runs once for each instance, which through initializeInstance means once per process.
     */
    init {
        activeCheckNetworkBtnExplanation()
    }

    companion object {
        var sInstance: AppLayer? = null

        @Synchronized
        fun getInstance(): AppLayer {
            if (sInstance == null) {
                throw IllegalStateException(AppLayer::class.java.simpleName + " is not initialized, call initializeInstance(..) method first.")
            }
            return sInstance as AppLayer
        }

        @Synchronized
        fun initializeInstance() {
            if (sInstance == null) {
                sInstance = AppLayer()
            }
        }
    }

    /**
     * Maps a package name to its bundled SQLite file name, and any unlisted package gets an empty
     * String().
     */
    fun dataSqliteName(packageName: String): String {
        var dataSqliteName = String()
        when (packageName) {
            "com.obnelor.deutschgrammatika1a2b1b2" -> dataSqliteName = "data_german_v5.sqlite"
            "com.obnelor.learnenglish" -> dataSqliteName = "data_english.sqlite"
            "com.obnelor.learnfrenchgrammar" -> dataSqliteName = "data_franch.sqlite"
            "com.learnspanish.android" -> dataSqliteName = "data_span.sqlite"
            "com.obnelor.learnportuguese" -> dataSqliteName = "data_portugue.sqlite"
            else -> {}
        }
        return dataSqliteName
    }

    fun getCountNoice(context: Context) {
        // The ANDROID_ID together with APP_KEY_FEEDBACK identifies this device to the feedback
        // API.
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val restAPI = RestAPI.getRestAPIFeedback()
        // The request runs on the io scheduler and delivers on the main thread, and failures,
        // including the 15-second timeout, are only printed.
        restAPI
            .getCountRead(APP_KEY_FEEDBACK, deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .timeout(15, TimeUnit.SECONDS)
            .subscribe({ responeBase: ResponeBase ->
                if (responeBase.isError) return@subscribe

                COUT_NOTIFIACTION = responeBase.count
                // Posted as sticky, so subscribers that register later still receive the last
                // "notifica" event.
                EventBus.getDefault().postSticky("notifica")

                val count: Int = SharePreferencesManager.getInstance().getValue("count", 0)

                if (responeBase.count == 0) {
                    SharePreferencesManager.getInstance().setValue("count", responeBase.count)
                }

                // In every non-error case the stored "count" ends up equal to the server count: a
                // stored 3 with a server 5 writes 5, while a stored 5 with a server 5 returns
                // without writing.
                if (count == responeBase.count || responeBase.count == 0) return@subscribe

                SharePreferencesManager.getInstance().setValue("count", responeBase.count)
            }, { throwable: Throwable -> throwable.printStackTrace() })
    }

    fun apiVersionDataBase(): Int {
        // Returns the stored version plus one, which gives 1 when nothing has been stored.
        return SharePreferencesManager.getInstance().getValue("api_version_database", 0) + 1
    }

    fun checkDataApp(context: Context) {
        // App data was lost (e.g. process restored without init): relaunch the app
        if (TextUtils.isEmpty(APP_NAME)){
            val mStartActivity = context.packageManager.getLaunchIntentForPackage(context.packageName)
            // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an
            // Activity.
            mStartActivity!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            context.startActivity(mStartActivity)
        }
    }

    fun trackingOpenExercise(context: Context) {
        // The counter only increases, so each milestone at 5, 10, 50 and 100 fires at most once
        // per instance.
        countOpenExercise++
        when (countOpenExercise) {
            5 -> AnalyticsUtils.initAnalyticsEventNoParam(context, "OpenExercise_5");
            10 -> AnalyticsUtils.initAnalyticsEventNoParam(context, "OpenExercise_10");
            50 -> AnalyticsUtils.initAnalyticsEventNoParam(context, "OpenExercise_50");
            100 -> AnalyticsUtils.initAnalyticsEventNoParam(context, "OpenExercise_100");
        }
    }

}
