/*
 * Sends Firebase Analytics events for app actions such as level selection, rating, purchases,
 * login, messages, screens and remote-config values. Every method except initCrashlytics gets its
 * own FirebaseAnalytics from getInstance on the passed context, builds a Bundle and logs one
 * event, so callers need no setup order. initCrashlytics only fills the shared firebaseAnalytics
 * field, which the other methods do not read. Each method annotated with HardwareIds attaches the
 * device's ANDROID_ID as "deviceID". The methods taking Context? force it with !!, so a null
 * context throws NullPointerException before anything is logged.
 */
package com.renvevan.uiapp.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.renvevan.uiapp.custom.Mylog

class AnalyticsUtils {
    companion object {
        /**
         * lateinit, so reading it before initCrashlytics has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var firebaseAnalytics: FirebaseAnalytics
        fun initCrashlytics(context: Context) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        }

        /**
         * Logs btn_select_level_touch carrying deviceID and the chosen name_level, e.g. name_level
         * "easy" gives params {deviceID, name_level=easy}.
         */
        @SuppressLint("HardwareIds")
        fun initAnalyticsSelectLevel(context: Context?,name_level:String) {
            Log.e("AnalyticsSelectLevel", "name_level: $name_level  ")
            // The HardwareIds suppression above covers this ANDROID_ID read, which every annotated
            // method in this class repeats.
            val android_id = Settings.Secure.getString(context!!.contentResolver,
                Settings.Secure.ANDROID_ID)
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString("deviceID", android_id)
            bundle.putString("name_level",name_level)

            firebaseAnalytics.logEvent("btn_select_level_touch", bundle)
        }

        fun initAnalyticsRatues(context: Context?) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            val bundle = Bundle()
            // The Bundle is empty, so btn_RateUs carries no parameters, not even deviceID.
            firebaseAnalytics.logEvent("btn_RateUs", bundle)
        }

        @SuppressLint("HardwareIds")
        fun initAnalyticsOpenPopupIAP(context: Context?) {
            Log.e("OpenPopupIAP", " ")
            val android_id = Settings.Secure.getString(context!!.contentResolver,
                Settings.Secure.ANDROID_ID)

            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString("deviceID", android_id)

            // Carries only deviceID; Log.e above writes an empty message under the OpenPopupIAP
            // tag.
            firebaseAnalytics.logEvent("btn_popupIAP_touch", bundle)
        }

        @SuppressLint("HardwareIds")
        fun initAnalyticsPayIAP(context: Context?,product_id:String) {
            Log.e("PayIAP", " ")
            val android_id = Settings.Secure.getString(context!!.contentResolver,
                Settings.Secure.ANDROID_ID)

            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString("deviceID", android_id)
            bundle.putString("product_id",product_id)

            // Each call adds one count_pay event, so repeated purchases of one product_id produce
            // repeated events.
            firebaseAnalytics.logEvent("count_pay", bundle)
        }

        @SuppressLint("HardwareIds")
        fun initAnalyticsLoginApp(context: Context?) {
            val android_id = Settings.Secure.getString(context!!.contentResolver,
                Settings.Secure.ANDROID_ID)

            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString("deviceID", android_id)
            firebaseAnalytics.logEvent("btn_login", bundle)
        }

        /**
         * Builds the event name itself from remoteKey and valueRemote joined by a double
         * underscore, e.g. key "theme" with value "dark mode" logs "theme__dark_mode", and value
         * "blue" logs "theme__blue".
         */
        @SuppressLint("HardwareIds")
        fun initAnalyticsRemoteConfigAudience(context: Context?,remoteKey:String ,valueRemote:String) {
            val android_id = Settings.Secure.getString(context!!.contentResolver,
                Settings.Secure.ANDROID_ID)

            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString("deviceID", android_id)
            // Every space is replaced because Firebase event names may hold only letters, digits
            // and underscores; other characters in remoteKey or valueRemote pass through
            // unchanged.
            if (valueRemote.contains(" ")) {
                var nameValue = valueRemote.replace(" ", "_")
                Mylog.log("${remoteKey}__${nameValue}")
                firebaseAnalytics.logEvent("${remoteKey}__${nameValue}", bundle)
            } else {
                Mylog.log("${remoteKey}__${valueRemote}")
                firebaseAnalytics.logEvent("${remoteKey}__${valueRemote}", bundle)
            }
        }

        @SuppressLint("HardwareIds")
        fun initAnalyticsRating(context: Context?) {
            val android_id = Settings.Secure.getString(context!!.contentResolver,
                Settings.Secure.ANDROID_ID)

            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString("deviceID", android_id)
            firebaseAnalytics.logEvent("rating", bundle)
        }
        @SuppressLint("HardwareIds")
        fun initAnalyticsCountUserOpenMessage(context: Context?) {
            val android_id = Settings.Secure.getString(context!!.contentResolver,
                Settings.Secure.ANDROID_ID)

            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString("deviceID", android_id)
            Log.e("message_open", " ")
            firebaseAnalytics.logEvent("message_open", bundle)
        }

        @SuppressLint("HardwareIds")
        fun initAnalyticsCountUserSendMessage(context: Context?) {
            val android_id = Settings.Secure.getString(context!!.contentResolver,
                Settings.Secure.ANDROID_ID)

            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString("deviceID", android_id)
            Log.e("message_sent", " ")
            firebaseAnalytics.logEvent("message_sent", bundle)
        }

        fun setCurrentScreen(context: Context, screenName:String) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            Log.d("setCurrentScreen", " ${screenName}  ${context.javaClass.simpleName}")
            // The ktx logEvent builds the Bundle from the param calls; SCREEN_CLASS is the runtime
            // class name of the passed context, e.g. "MainActivity" when called from that
            // activity.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
                param(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
                param(FirebaseAnalytics.Param.SCREEN_CLASS,context.javaClass.simpleName)

            }
        }


        /**
         * Logs eventName with an empty Bundle, so the event has no parameters.
         */
        fun initAnalyticsEventNoParam(context: Context, eventName: String) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            Log.d("AnalyticsEventNoParam", eventName)
            firebaseAnalytics.logEvent(eventName, bundle)
        }


        /**
         * The caller's Bundle is passed through as is, so the caller owns its keys and values.
         */
        fun initAnalyticsEvent(context: Context, eventName: String, bundle: Bundle) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            Log.d("initAnalyticsEvent", "${eventName} $bundle")
            firebaseAnalytics.logEvent(eventName, bundle)
        }

    }
}
