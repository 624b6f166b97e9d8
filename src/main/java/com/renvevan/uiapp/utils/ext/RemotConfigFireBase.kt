/*
 * Top-level helpers that read feature switches and texts, mostly from Firebase Remote Config, plus
 * a premium-expiry check and two colors kept in shared preferences. Most string getters trim the
 * remote value and fall back to a default ("off", "on" or a string resource) when it is empty, so
 * callers compare the result against "on". Several switches return a fixed value without reading
 * any source. JSON-valued keys go through onFirebaseRemoteConfig, which parses them with fromJson.
 * activeAdsFullScreen can only return true once AppLayer's timeStart holds a nonzero value.
 */
package com.renvevan.uiapp.utils.ext

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.util.Log

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.RemoteConfigResultModel
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.utils.SharePreferencesManager

import java.util.Calendar

/**
 * Returns true while the stored premium expiry time is later than the current time,
 * otherwise resets the stored expiry time to 0.
 */
fun isActivatePurchase(): Boolean {
    // A missing key reads as 0, which is never later than the current epoch time, so an absent
    // expiry counts as not purchased.
    val time: Long = SharePreferencesManager.getInstance().getLong("expiryTimeMillis", 0L)!!
    val currentTime = Calendar.getInstance().timeInMillis
    return if (time > currentTime) {
        true
    } else {
        // Writing 0 makes an expired value read the same as one that was never set.
        SharePreferencesManager.getInstance().setValue(
            "expiryTimeMillis",
            0L
        )
        false
    }
}

// background color of the app, stored in preferences
fun bgColorApp(): Int {
    val hexColor =
        SharePreferencesManager.getInstance().getValue("BgFireBase", "#FFFFFF")!!.trim()
    // Color.parseColor throws IllegalArgumentException for text it cannot parse; the default
    // "#FFFFFF" parses.
    return Color.parseColor(hexColor)
}

/**
 * Text color works the same way as bgColorApp, reading a different preference key and defaulting
 * to "#3C3E47".
 */
fun textColorApp(): Int {
    val hexColor =
        SharePreferencesManager.getInstance().getValue("text_color_firebase", "#3C3E47")!!.trim()
    return Color.parseColor(hexColor)
}

/**
 * Declared on Activity because the fallback text comes from resources; an empty remote value
 * yields R.string.update_data.
 */
fun Activity.titlePopupUpdateData(): String {
    var text = FirebaseRemoteConfig.getInstance().getString("title_popup_update_data_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = resources.getString(R.string.update_data)
    }
    return text
}


/**
 * Any non-empty remote value is returned as-is after trimming, so callers see values other than
 * "on" and "off" unchanged.
 */
fun activeExplanation(): String {
    var text = FirebaseRemoteConfig.getInstance().getString("explanation_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    return text
}

fun activeTextHtmlKey(): String {
    var text = FirebaseRemoteConfig.getInstance().getString("text_html_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    return text
}

/**
 * Unlike its neighbours, this key defaults to "on", so an empty remote value enables the feature.
 */
fun activenAtiveAdsMidlleKey(): String {
    var text =
        FirebaseRemoteConfig.getInstance().getString("show_nativeads_midlle_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = "on"
    }
    return text
}

fun explanationNetwork(): String {
    var text =
        FirebaseRemoteConfig.getInstance().getString("explanation_network_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    return text
}


/**
 * Fixed value; no remote key is read.
 */
fun activeBtnNext(): String {
    return "on"
}

fun exercisesOld(): String {
    var text = FirebaseRemoteConfig.getInstance().getString("old_exercises_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    return text
}

fun autoOpenExercises(): String {
    var text =
        FirebaseRemoteConfig.getInstance().getString("auto_open_exercises_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    return text
}

fun activePopupUpdateData(): String {
    var text =
        FirebaseRemoteConfig.getInstance().getString("popup_update_data_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    return text
}

fun activeMixedTabbar(): String {
    var text = FirebaseRemoteConfig.getInstance().getString("mixed_tabbar_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    return text
}


fun activeCheckNetworkBtnExplanation(): Boolean {
    return true
}

fun activeColorAnswer(): String {
    return "on"
}

fun activeListLesson(): Boolean {
    return true
}

fun activeAdsNative(): Boolean {
    return true
}

fun activeAdsFullScreen(): Boolean {
    var text =
        FirebaseRemoteConfig.getInstance().getString("active_interstitial_key").trim()
    Log.e("activeAdsFullScreen", text)
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    // Both conditions must hold: the remote value is exactly "on" and AppLayer's timeStart is
    // nonzero. The inner return exits the function with the elapsed-time test. For example,
    // timeStart at 10:00:00.000 and now at 10:01:30.000 gives 90000 ms, so the result is true;
    // 89999 ms gives false.
    return if (text == "on" && AppLayer.getInstance().timeStart != 0L) {
        var timeEnd = Calendar.getInstance().timeInMillis
        timeEnd -= AppLayer.getInstance().timeStart
        Log.e("activeAdsFullScreen", "timeEnd $timeEnd")
        return timeEnd >= 90000L
    }
    else{
        false
    }
}


fun activeAdsFullScreen2(): Boolean{
    return false
}

/**
 * Only the exact text "on" gives true; "On", "yes" or an empty value all give false.
 */
fun activeBtnBackLessonGrammar(): Boolean {
    var text =
        FirebaseRemoteConfig.getInstance().getString("active_btn_back_lesson_grammar_key").trim()
    Log.e("activeBtnBackLessonGrammar", text)
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    return text == "on"
}

fun activeDialogSettingBtn(): String {
    var text =
        FirebaseRemoteConfig.getInstance().getString("active_btn_dialog_setting_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    return text
}

fun activeAdsInterstitialMessage(): Boolean {
    return true
}

fun activeAdsInterstitialSwitchApp(): Boolean {
    return true
}

/**
 * Same rule as activeBtnBackLessonGrammar: the result is true only when the trimmed remote value
 * is exactly "on".
 */
fun activeOnBoarding(): Boolean {
    var text = FirebaseRemoteConfig.getInstance().getString("active_on_boarding_key").trim()
    if (TextUtils.isEmpty(text)) {
        text = "off"
    }
    return text == "on"
}

fun typeShowInterstitialads(): String{
    return "off";
}

/**
 * The key holds JSON mapped onto RemoteConfigResultModel. An empty value or any exception thrown
 * while parsing gives false. A parsed indexMode of 1 gives true, and any other value, such as 0 or
 * 2, gives false.
 */
fun onFirebaseRemoteConfig(keyName: String): Boolean {
    val body = FirebaseRemoteConfig.getInstance().getString(keyName).trim()
    if (TextUtils.isEmpty(body)) {
        return false
    }
    return try {
        val data = fromJson(body, RemoteConfigResultModel::class.java)
        return data.indexMode == 1
    } catch (ex: Exception) {
        false
    }
}

/** Parses a JSON text into an object of the given class (Gson). */
fun <T> fromJson(json: String, clazz: Class<T>): T = Gson().fromJson(json, clazz)

/**
 * Each of the following switches passes its own key to onFirebaseRemoteConfig, so all of them
 * follow that function's JSON and indexMode rule.
 */
fun activeExercisesLocked(): Boolean {
    return onFirebaseRemoteConfig("exercises_locked_key")
}

fun activeAdsNativeResultAnswerScreen(): Boolean {
    return onFirebaseRemoteConfig("ads_native_result_answer_screen_key")
}

fun activeAdsNativeLessonHtml(): Boolean {
    return onFirebaseRemoteConfig("ads_native_lesson_html_key")
}

fun activeAdsNativeShowExplanation(): Boolean {
    return onFirebaseRemoteConfig("ads_native_show_explanation_key")
}

fun activeRateApp(): Boolean {
    return onFirebaseRemoteConfig("rate_app_key")
}
