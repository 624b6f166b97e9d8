/*
 * Holds app-wide configuration and progress data in a singleton: initializeInstance must run
 * before getInstance, and every caller then shares one KeyApp and its mutable fields. The
 * constructor fills lookup tables keyed by package name, month numbers 1 to 12, a 50-entry
 * Fibonacci threshold list with a copy scaled by 5, and 50 drawable ids. checkDataApp reads the
 * running package name and fills any still-empty ad, feedback, billing and mail fields from that
 * language's string resources. getCountNoice sends APP_KEY_FEEDBACK and android_id, so it needs
 * checkDataApp and whatever sets android_id to have run first. getLevelByExp turns experience
 * points into an index into the thresholds.
 */
package com.renvevan.uiapp.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.renvevan.nsfeedback.data.rest.RestAPI
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Lesson
import com.renvevan.uiapp.data.model.english.Mixed
import com.renvevan.uiapp.data.model.english.Topics
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class KeyApp(context: Context) {
    /**
     * itemMixed, itemsLesson and listTopic are lateinit: reading any of them before another caller
     * assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var itemMixed: ArrayList<Mixed>
    var itemsTopic: Topics? = null
    var posLesson: Int = 0
    lateinit var itemsLesson: ArrayList<Lesson>
    lateinit var listTopic: ArrayList<Topics>
    /**
     * getLevelByExp does not write this property, because its local variable of the same name
     * shadows it.
     */
    var level: Int = 0
    /**
     * hashMapUrl and hashMapDataSqlite use the same five package-name keys that checkDataApp
     * switches on. The first maps each key to a language word and the second to a database file
     * name.
     */
    val hashMapUrl: HashMap<String, String>
    val hashMapDataSqlite: HashMap<String, String>
    val mapMonth: HashMap<Int, String>
    /**
     * listFibonacci holds the 50 experience thresholds read by getLevelByExp, and listFibonacciExp
     * holds the same entries multiplied by 5.
     */
    var listFibonacci: ArrayList<Int>
    var listFibonacciExp: ArrayList<Int>
    var APP_NAME: String
    var APP_KEY_FEEDBACK: String
    var PACKET_NAME: String
    var DATA_SQLITE: String
    var GMAIL_FEEDBACK: String
    var IS_OPEN_APP: Boolean = false
    var KEY_BILLING_BASE64: String
    var ID_ADMOD_BANNER: String
    var ID_ADMOD_Interstitial: String
    var ID_ADMOD_Rewarded: String
    var ID_ADMOD_Native: String
    var screen_number = 1
    var android_id: String
    var id_feedback: String
    var notifi: Boolean = false
    var status: String
    var eventClickNativeAds: String
    /**
     * Starts with "Home" from the constructor, which gives getScreenName_2 the non-empty list it
     * needs.
     */
    var screenName: ArrayList<String>
    var screenAction = "default"
    var screenTime: Long = 0
    var idArmorial: ArrayList<Int>
    var isOpenFeedbackActivity = false
    /**
     * Set from the last successful getCountNoice response, and stays 0 until one arrives.
     */
    var COUT_NOTIFIACTION = 0

    init {

        APP_NAME = ""
        APP_KEY_FEEDBACK = ""
        PACKET_NAME = ""
        DATA_SQLITE = ""
        GMAIL_FEEDBACK = ""
        KEY_BILLING_BASE64 = ""
        ID_ADMOD_BANNER = ""
        ID_ADMOD_Interstitial = ""
        ID_ADMOD_Rewarded = ""
        ID_ADMOD_Native = ""
        hashMapUrl = HashMap()
        hashMapDataSqlite = HashMap()
        mapMonth = HashMap()
        listFibonacci = ArrayList()
        listFibonacciExp = ArrayList()
        idArmorial = ArrayList()
        android_id = ""
        id_feedback = ""
        status = ""
        eventClickNativeAds = ""
        screenName = ArrayList()
        screenName.add("Home")

        screenTime = UtilDate().getTimeNow()
        hashMapUrl.put("com.obnelor.learnenglish", "english")
        hashMapUrl.put("com.obnelor.learnfrenchgrammar", "french")
        hashMapUrl.put("com.obnelor.deutschgrammatika1a2b1b2", "german")
        hashMapUrl.put("com.learnspanish.android", "spanish")
        hashMapUrl.put("com.obnelor.learnportuguese", "portuguese")

        hashMapDataSqlite.put("com.obnelor.learnenglish", "data_english.sqlite")
        hashMapDataSqlite.put("com.obnelor.learnfrenchgrammar", "data_franch.sqlite")
        hashMapDataSqlite.put("com.obnelor.deutschgrammatika1a2b1b2", "data_german_v5.sqlite")
        hashMapDataSqlite.put("com.learnspanish.android", "data_span.sqlite")
        hashMapDataSqlite.put("com.obnelor.learnportuguese", "data_portugue.sqlite")

        // Keys run 1 to 12; any other key returns null from the map.
        mapMonth[1] = "January"
        mapMonth[2] = "February"
        mapMonth[3] = "March"
        mapMonth[4] = "April"
        mapMonth[5] = "May"
        mapMonth[6] = "June"
        mapMonth[7] = "July"
        mapMonth[8] = "August"
        mapMonth[9] = "September"
        mapMonth[10] = "October"
        mapMonth[11] = "November"
        mapMonth[12] = "December"

        // Builds 50 entries. Index 0 is forced to 0 rather than fibonacci(1), which is 1, and
        // index k for k from 1 to 49 holds fibonacci(k + 1). From i = 47 on, the exact value
        // passes Int.MAX_VALUE and Double.toInt clamps it, so the last four entries all equal
        // Int.MAX_VALUE.
        for (i in 1..50) {
            if (i == 1)
                listFibonacci.add(0)
            else
                listFibonacci.add(fibonacci(i))
        }

        // Scales each threshold by 5, the same factor that getLevelByExp divides by. For example,
        // entry 3 becomes 15. A product past Int.MAX_VALUE is clamped to it, like listFibonacci.
        for (i in listFibonacci) {
            listFibonacciExp.add((i * 5L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
        }

        // Adds 50 ids, at indices 0 to 49. getLevelByExp returns 0 to 49 for a 50-entry list, so
        // indexing this list with its result stays in bounds.
        idArmorial.add(R.drawable.ic_armorial_0)
        idArmorial.add(R.drawable.ic_armorial_1)
        idArmorial.add(R.drawable.ic_armorial_2)
        idArmorial.add(R.drawable.ic_armorial_3)
        idArmorial.add(R.drawable.ic_armorial_4)
        idArmorial.add(R.drawable.ic_armorial_5)
        idArmorial.add(R.drawable.ic_armorial_6)
        idArmorial.add(R.drawable.ic_armorial_7)
        idArmorial.add(R.drawable.ic_armorial_8)
        idArmorial.add(R.drawable.ic_armorial_9)
        idArmorial.add(R.drawable.ic_armorial_10)
        idArmorial.add(R.drawable.ic_armorial_11)
        idArmorial.add(R.drawable.ic_armorial_12)
        idArmorial.add(R.drawable.ic_armorial_13)
        idArmorial.add(R.drawable.ic_armorial_14)
        idArmorial.add(R.drawable.ic_armorial_15)
        idArmorial.add(R.drawable.ic_armorial_16)
        idArmorial.add(R.drawable.ic_armorial_17)
        idArmorial.add(R.drawable.ic_armorial_18)
        idArmorial.add(R.drawable.ic_armorial_19)
        idArmorial.add(R.drawable.ic_armorial_20)
        idArmorial.add(R.drawable.ic_armorial_21)
        idArmorial.add(R.drawable.ic_armorial_22)
        idArmorial.add(R.drawable.ic_armorial_23)
        idArmorial.add(R.drawable.ic_armorial_24)
        idArmorial.add(R.drawable.ic_armorial_25)
        idArmorial.add(R.drawable.ic_armorial_26)
        idArmorial.add(R.drawable.ic_armorial_27)
        idArmorial.add(R.drawable.ic_armorial_28)
        idArmorial.add(R.drawable.ic_armorial_29)
        idArmorial.add(R.drawable.ic_armorial_30)
        idArmorial.add(R.drawable.ic_armorial_31)
        idArmorial.add(R.drawable.ic_armorial_32)
        idArmorial.add(R.drawable.ic_armorial_33)
        idArmorial.add(R.drawable.ic_armorial_34)
        idArmorial.add(R.drawable.ic_armorial_35)
        idArmorial.add(R.drawable.ic_armorial_36)
        idArmorial.add(R.drawable.ic_armorial_37)
        idArmorial.add(R.drawable.ic_armorial_38)
        idArmorial.add(R.drawable.ic_armorial_39)
        idArmorial.add(R.drawable.ic_armorial_40)
        idArmorial.add(R.drawable.ic_armorial_41)
        idArmorial.add(R.drawable.ic_armorial_42)
        idArmorial.add(R.drawable.ic_armorial_43)
        idArmorial.add(R.drawable.ic_armorial_44)
        idArmorial.add(R.drawable.ic_armorial_45)
        idArmorial.add(R.drawable.ic_armorial_46)
        idArmorial.add(R.drawable.ic_armorial_47)
        idArmorial.add(R.drawable.ic_armorial_48)
        idArmorial.add(R.drawable.ic_armorial_49)
    }

    /**
     * The request runs on the IO scheduler and its result is delivered on the main thread. If no
     * result arrives within 15 seconds, the timeout routes to the error callback.
     */
    fun getCountNoice(context: Context) {
        RestAPI.getRestAPIFeedback().getCountRead(APP_KEY_FEEDBACK, android_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(15, TimeUnit.SECONDS)
                .subscribe({
                    when {
                        // An error response changes nothing: no counter update, no event and no
                        // preference write.
                        it.isError -> {
                        }
                        else -> {
                            COUT_NOTIFIACTION = it.count
                            // Posted sticky, so a subscriber that registers after this call still
                            // receives the latest "notifica" string.
                            EventBus.getDefault().postSticky("notifica")
                            // Read before either write below, so the comparison uses the count
                            // saved by the previous call.
                            val valuePreviousCount = SharePreferencesManager.getInstance().getValue("count", 0)
                            // Saving 0 means the next non-zero count will differ from the stored
                            // value, so it is counted again.
                            if (it.count == 0) {
                                SharePreferencesManager.getInstance().setValue("count", it.count)
                            }
                            // Fires once per message in the new total, not once per new message.
                            // With 2 stored and 5 returned, it saves 5 and calls the analytics
                            // helper 5 times. With 5 stored and 5 returned, it does nothing.
                            if (valuePreviousCount != it.count && it.count != 0) {
                                SharePreferencesManager.getInstance().setValue("count", it.count)
                                for (i in 1..it.count) {
                                    AnalyticsUtils.initAnalyticsCountUserSendMessage(context)

                                }
                            }

                        }
                    }
                }, {
                    // Network failures and timeouts only print the stack trace, and
                    // COUT_NOTIFIACTION keeps its old value.
                    it.printStackTrace()
                })


    }

    /**
     * Returns the stored "api_version_database" value plus one, with 0 used when nothing is
     * stored. Unset gives 1 and a stored 3 gives 4; the preference itself is not changed here.
     */
    fun apiVersionDataBase(): Int {
        return SharePreferencesManager.getInstance().getValue("api_version_database", 0) + 1
    }


    /**
     * Returns one more than the last index i whose threshold is at most expUser / 5, or 0 if none
     * qualifies or the list is empty. Integer division truncates toward zero, so expUser 17
     * compares against 3 and expUser -3 against 0. If the entries start 0, 1, 2, 3, 5, expUser 17
     * gives level 4, and expUser 0 gives level 1 because entry 0 is 0. With 50 entries the result
     * lies in 0 to 49.
     */
    fun getLevelByExp(expUser: Int): Int {
        var level: Int

        if (listFibonacci.size > 0) {
            var indexExp: Int = 0
            // the last entry of the list is not checked
            for (i in 0 until (listFibonacci.size - 1)) {
                if (listFibonacci[i] <= expUser / 5) {
                    indexExp = i + 1
                }
            }
            level = indexExp
        } else {
            level = 0
        }
        return level
    }


    // Binet's formula for the n-th Fibonacci number
    fun fibonacci(n: Int): Int {
        val sqrt5 = Math.sqrt(5.0)
        val fiSqrt5 = (1 + sqrt5) / 2.0

        // Computes (phi^n - (-phi)^(-n)) / sqrt5 in doubles and truncates the result with toInt.
        // For n = 3 that is (4.236 + 0.236) / 2.236 ≈ 2.0. Results above Int.MAX_VALUE clamp to
        // it.
        return ((Math.pow(fiSqrt5, n.toDouble()) - Math.pow(-fiSqrt5, (-n).toDouble())) / sqrt5).toInt()
    }

    /**
     * Joins screenName into a slash-separated path without the leading slash. ["Home", "Lesson"]
     * becomes "/Home/Lesson" in the buffer and "Home/Lesson" after substring(1). The list must be
     * non-empty: for an empty list, substring(1, 0) throws StringIndexOutOfBoundsException.
     */
    fun getScreenName_2(): String {
        val buffer = StringBuffer()
        for (item in screenName) {
            buffer.append("/").append(item)
        }
        var screenPath = buffer.toString()
        screenPath = screenPath.substring(1, buffer.toString().length)
        return screenPath
    }


    /**
     * The context must be an Activity, or the cast throws ClassCastException. PACKET_NAME is
     * always overwritten, but each resource-backed field is filled only while it is empty, so a
     * value set earlier wins and repeated calls do not replace it. A package outside the five
     * listed leaves those fields unchanged, which is empty unless they were set elsewhere.
     */
    fun checkDataApp(context: Context) {
        val packetName = (context as Activity).packageName
        PACKET_NAME = packetName
        when (packetName) {
            "com.obnelor.learnenglish" -> {
                if (TextUtils.isEmpty(ID_ADMOD_Rewarded)) {
                    ID_ADMOD_Rewarded = (context as Activity).resources.getString(R.string.ID_ADMOD_Rewarded_english)
                }
                if (TextUtils.isEmpty(ID_ADMOD_BANNER)) {
                    ID_ADMOD_BANNER = (context as Activity).resources.getString(R.string.ID_ADMOD_BANNER_english)
                }
                if (TextUtils.isEmpty(ID_ADMOD_Interstitial)) {
                    ID_ADMOD_Interstitial = (context as Activity).resources.getString(R.string.ID_ADMOD_Interstitial_english)
                }
                if (TextUtils.isEmpty(ID_ADMOD_Native)) {
                    ID_ADMOD_Native = (context as Activity).resources.getString(R.string.ID_ADMOD_Native_english)
                }
                if (TextUtils.isEmpty(APP_KEY_FEEDBACK)) {
                    APP_KEY_FEEDBACK = (context as Activity).resources.getString(R.string.app_key_feedback_english)
                }
                if (TextUtils.isEmpty(KEY_BILLING_BASE64)) {
                    KEY_BILLING_BASE64 = (context as Activity).resources.getString(R.string.key_billing_base64_english)
                }
                if (TextUtils.isEmpty(GMAIL_FEEDBACK)) {
                    GMAIL_FEEDBACK = (context as Activity).resources.getString(R.string.gmail_feedback_english)
                }
            }
            "com.obnelor.learnfrenchgrammar" -> {
                if (TextUtils.isEmpty(ID_ADMOD_Rewarded)) {
                    ID_ADMOD_Rewarded = (context as Activity).resources.getString(R.string.ID_ADMOD_Rewarded_french)
                }
                if (TextUtils.isEmpty(ID_ADMOD_BANNER)) {
                    ID_ADMOD_BANNER = (context as Activity).resources.getString(R.string.ID_ADMOD_BANNER_french)
                }
                if (TextUtils.isEmpty(ID_ADMOD_Interstitial)) {
                    ID_ADMOD_Interstitial = (context as Activity).resources.getString(R.string.ID_ADMOD_Interstitial_french)
                }
                if (TextUtils.isEmpty(ID_ADMOD_Native)) {
                    ID_ADMOD_Native = (context as Activity).resources.getString(R.string.ID_ADMOD_Native_french)
                }
                if (TextUtils.isEmpty(APP_KEY_FEEDBACK)) {
                    APP_KEY_FEEDBACK = (context as Activity).resources.getString(R.string.app_key_feedback_french)
                }
                if (TextUtils.isEmpty(KEY_BILLING_BASE64)) {
                    KEY_BILLING_BASE64 = (context as Activity).resources.getString(R.string.key_billing_base64_french)
                }
                if (TextUtils.isEmpty(GMAIL_FEEDBACK)) {
                    GMAIL_FEEDBACK = (context as Activity).resources.getString(R.string.gmail_feedback_french)
                }
            }
            "com.obnelor.deutschgrammatika1a2b1b2" -> {

                if (TextUtils.isEmpty(ID_ADMOD_Rewarded)) {
                    ID_ADMOD_Rewarded = (context as Activity).resources.getString(R.string.ID_ADMOD_Rewarded_german)
                }
                if (TextUtils.isEmpty(ID_ADMOD_BANNER)) {
                    ID_ADMOD_BANNER = (context as Activity).resources.getString(R.string.ID_ADMOD_BANNER_german)
                }
                if (TextUtils.isEmpty(ID_ADMOD_Interstitial)) {
                    ID_ADMOD_Interstitial = (context as Activity).resources.getString(R.string.ID_ADMOD_Interstitial_german)
                }
                if (TextUtils.isEmpty(ID_ADMOD_Native)) {
                    ID_ADMOD_Native = (context as Activity).resources.getString(R.string.ID_ADMOD_Native_german)
                }
                if (TextUtils.isEmpty(APP_KEY_FEEDBACK)) {
                    APP_KEY_FEEDBACK = (context as Activity).resources.getString(R.string.app_key_feedback_german)
                }
                if (TextUtils.isEmpty(KEY_BILLING_BASE64)) {
                    KEY_BILLING_BASE64 = (context as Activity).resources.getString(R.string.key_billing_base64_german)
                }
                if (TextUtils.isEmpty(GMAIL_FEEDBACK)) {
                    GMAIL_FEEDBACK = (context as Activity).resources.getString(R.string.gmail_feedback_german)
                }
            }
            "com.learnspanish.android" -> {

                if (TextUtils.isEmpty(ID_ADMOD_Rewarded)) {
                    ID_ADMOD_Rewarded = (context as Activity).resources.getString(R.string.ID_ADMOD_Rewarded_spanish)
                }
                if (TextUtils.isEmpty(ID_ADMOD_BANNER)) {
                    ID_ADMOD_BANNER = (context as Activity).resources.getString(R.string.ID_ADMOD_BANNER_spanish)
                }
                if (TextUtils.isEmpty(ID_ADMOD_Interstitial)) {
                    ID_ADMOD_Interstitial = (context as Activity).resources.getString(R.string.ID_ADMOD_Interstitial_spanish)
                }
                if (TextUtils.isEmpty(ID_ADMOD_Native)) {
                    ID_ADMOD_Native = (context as Activity).resources.getString(R.string.ID_ADMOD_Native_spanish)
                }
                if (TextUtils.isEmpty(APP_KEY_FEEDBACK)) {
                    APP_KEY_FEEDBACK = (context as Activity).resources.getString(R.string.app_key_feedback_spanish)
                }
                if (TextUtils.isEmpty(KEY_BILLING_BASE64)) {
                    KEY_BILLING_BASE64 = (context as Activity).resources.getString(R.string.key_billing_base64_spanish)
                }
                if (TextUtils.isEmpty(GMAIL_FEEDBACK)) {
                    GMAIL_FEEDBACK = (context as Activity).resources.getString(R.string.gmail_feedback_spanish)
                }
            }
            "com.obnelor.learnportuguese" -> {

                if (TextUtils.isEmpty(ID_ADMOD_Rewarded)) {
                    ID_ADMOD_Rewarded = (context as Activity).resources.getString(R.string.ID_ADMOD_Rewarded_portuguese)
                }
                if (TextUtils.isEmpty(ID_ADMOD_BANNER)) {
                    ID_ADMOD_BANNER = (context as Activity).resources.getString(R.string.ID_ADMOD_BANNER_portuguese)
                }
                if (TextUtils.isEmpty(ID_ADMOD_Interstitial)) {
                    ID_ADMOD_Interstitial = (context as Activity).resources.getString(R.string.ID_ADMOD_Interstitial_portuguese)
                }
                if (TextUtils.isEmpty(ID_ADMOD_Native)) {
                    ID_ADMOD_Native = (context as Activity).resources.getString(R.string.ID_ADMOD_Native_portuguese)
                }
                if (TextUtils.isEmpty(APP_KEY_FEEDBACK)) {
                    APP_KEY_FEEDBACK = (context as Activity).resources.getString(R.string.app_key_feedback_portuguese)
                }
                if (TextUtils.isEmpty(KEY_BILLING_BASE64)) {
                    KEY_BILLING_BASE64 = (context as Activity).resources.getString(R.string.key_billing_base64_portuguese)
                }
                if (TextUtils.isEmpty(GMAIL_FEEDBACK)) {
                    GMAIL_FEEDBACK = (context as Activity).resources.getString(R.string.gmail_feedback_portuguese)
                }
            }
            else -> {

            }
        }
    }

    companion object {

        /**
         * Shared instance, null until initializeInstance runs.
         */
        var sInstance: KeyApp? = null
        /**
         * Creates the instance on the first call only; later calls keep the existing one, whatever
         * context they pass. It is synchronized on the companion, so two threads cannot both
         * construct it.
         */
        @Synchronized
        fun initializeInstance(context: Context) {
            if (sInstance == null)
                sInstance = KeyApp(context)
        }

        /**
         * Throws IllegalStateException until initializeInstance has run, and afterwards returns
         * the same object to every caller.
         */
        @Synchronized
        fun getInstance(): KeyApp {

            if (sInstance == null)
                throw IllegalStateException(KeyApp::class.java.simpleName + " is not initialized, call initializeInstance(..) method first.")

            return sInstance!!
        }

    }
}
