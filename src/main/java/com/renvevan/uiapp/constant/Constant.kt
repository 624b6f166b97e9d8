/*
 * Collects the app's fixed values as compile-time constants in one companion object, read as
 * Constant.NAME with no instance. The strings fall into snake_case keys, screen or event labels
 * that may contain spaces, app package identifiers and a date pattern. The integers form small
 * code sets for dialogs, quiz start source, rating choice, click kinds, notice counts,
 * network-error messages and app state. Since const values are inlined where they are used, a
 * changed value reaches only recompiled code, and equal values inside one set would make its cases
 * impossible to tell apart.
 */
package com.renvevan.uiapp.constant

class Constant {

    companion object {
        //data log
        const val  Default = "default"
        /**
         * The labels from here on keep their exact spelling, case and spaces, such as "Grammar
         * Lessons" and "Exercise List_Mixed", so any code matching on them must use the same text.
         */
        const val SPLASH = "Splash"
        const val HOME ="Home"
        const val LESSONS ="Grammar Lessons"
        const val Exercises="Exercises"
        const val TOPICS = "Topics"
        const val EXPLANATION_KEY = "explanation_key"
        const val BOOKMARKS = "Bookmarks"
        const val EXERCISE_LIST = "Exercise List"
        const val EXERCISE_LIST_MIXED = "Exercise List_Mixed"
        const val PROFILE = "Profile"
        const val RESULT = "Result"
        const val UPDATE_DATA = "Update Data"
        const val ANSWER_RESULT_EXERCISE = "Answer Result"
        const val LOCK_EXERCISE_KEY = "lock_exercises_key"

        /**
         * Four distinct strings, a data and a plain variant for each of mixed and lesson progress,
         * so each pair can be looked up on its own.
         */
        const val dataProgressbarMixed = "dataProgressbarMixed"
        const val dataProgressbarLesson = "dataProgressbarLesson"
        const val progressbarMixed = "progressbarMixed"
        const val progressbarLesson = "progressbarLesson"

        const val RESULT_VIEW ="result_view"
        const val WRONG = "Wrong"
        const val DAY_ATTENDANCE = "day_attendance"
        const val DAY_POPUP_OPEN_STREAK_KEY = "day_popup_open_streak_key"
        const val POPUP_OPEN_STREAK_KEY = "popup_open_streak_key"
        const val COUNT_DAY_ATTENDANCE ="count_day"
        const val DAY_ATTENDANCE_OLD = "day_old"
        const val DAY_2_ATTENDANCE = "day_2"
        const val LEVEL_ATTENDANCE = "level_attendance"
        const val RIGHT_ANSWER = "right_answer"
        const val EXP_USER = "exp_user"


        //link
        const val LEARN_SPANISH = "com.learnspanish.android"

        /**
         * The LEARN_ values are application package identifiers in reverse-domain form, not web
         * addresses.
         */
        const val LEARN_ENGLISH = "com.obnelor.learnenglish"

        const val LEARN_FRENCH = "com.obnelor.learnfrenchgrammar"

        const val LEARN_GERMAN = "com.obnelor.deutschgrammatika1a2b1b2"

        const val LEARN_PORTUGUESE = "com.obnelor.learnportuguese"

        //dialog
        const val DIALOG_INTRO_APP = 0

        /**
         * DIALOG_ codes run 0 to 4 with no gaps or repeats, so a single when on the value picks
         * exactly one dialog.
         */
        const val DIALOG_BOOKSMARK_LIMIT = 1

        const val DIALOG_WRONG_LIMIT =2

        const val DIALOG_COMPLIMENT = 3

        const val DIALOG_LOCK_EXERCISE = 4

        /**
         * START_BY_ codes reuse 0 to 3, the same numbers as the dialog codes, so a value means
         * something only together with the set it came from.
         */
        const val START_BY_MIXED = 0
        const val START_BY_LESSON = 1
        const val START_BY_BOOLMARKS = 2
        const val START_BY_WRONG = 3

        /**
         * Set to 5, just past the dialog codes 0 to 4.
         */
        const val FEEDBACK_ACTIVITY_FINISH = 5

        const val TIP_WRONG = "tip_wrong"
        const val TIP_BOOKMARKS = "tip_bookmarks"

        /**
         * Rating choices begin at 1, so 0 matches neither choice.
         */
        const val HIDE_RATING_APP = 1
        const val LATER_RATING_APP = 2

        const val ClickNotice =1
        const val ClickApp =2
        const val ClickAppNotice =3

        const val GetCountNoiceNotClick =1
        const val GetCountNoiceClick =2

        /**
         * Network-error message codes 0 to 3, one for each of ads, purchase, feedback and viewing
         * ads.
         */
        const val MSG_ERROR_NETWORK_ADS =0
        const val MSG_ERROR_NETWORK_PURCHASE = 1
        const val MSG_ERROR_NETWORK_FEEDBACK =2
        const val MSG_ERROR_NETWORK_VIEW_ADS =3



        const val SERVER_DEV = "dev"
        const val SERVER_PRODUCT = "product"

        //key en save
        const val EXPIRY_TIME_MILLIS = "expiryTimeMillis"
        const val ACC_HOLD = "acc_hold"
        /**
         * Open is 1 and closed is 0, so a stored 0 reads as closed.
         */
        const val APP_OPEN = 1
        const val APP_CLOSE= 0

        //user notification actives
        const val active_on= "on"
        const val active_off= "off"
        const val EXERCISE_NATIVE_ADS = "display_ExerciseNativeAds_Show"
        const val NAME_DATA_BASE = "name_data_base"
        const val COUNT_ANWSER = "count_anwser"
        const val OPEN_APP_DAY = "open_app_day"
        const val TOTAL_COUNT_ANSWER = "total_count_ansser"




        const val DOWNLOAD_START_APP = "download_start_app"
        const val COUT_NOTIFIACTION = "count"
        const val SET_ALARM_NOTIFIACTION = "setAlarmNotification"
        const val SHOW_NOTICE_REMINDING = "SHOW_NOTICE_REMINDING"
        const val SHOW_NOTICE_REMINDING_DAY1 = "SHOW_NOTICE_REMINDING_DAY1"
        const val SHOW_NOTICE_REMINDING_DAY2 = "SHOW_NOTICE_REMINDING_DAY2"

        const val INTRO_APP = "intro_app"
        const val RATE_US_APP = "rate_us"
        const val RATING_APPLater = "rating_app"
        const val SHOW_RATING_APP = "show_rating_app"
        const val SOUND_APP = "sound"

        const val OFF_SALE = "off_sale"
        const val NO_SALE = "no_sale"
        const val SALE = "sale"

        const val PopupComplment= "popup_complment"
        const val PopupComplimentFragment = "popup_compliment_fragment"
        const val PopupDiscountBanners= "popup_discount_banners"
        const val PopupIntroApp= "popup_intro_app"
        const val PopupOpenStreak= "popup_open_streak"
        const val PopupRate = "popup_rate"
        const val PopupConfirmStartQuiz = "popup_confirm_startQuiz"

        const val CHECK_UPDATE_VERSION_APP = "check_update_app"
        const val DAY_UPDATE_VERSION_APP = "day_update_app"
        const val DATE_START_INSTALL = "date_start_install"
        const val SAVE_EXP_USER = "save_exp_user"
        const val SHOW_NATIVEADS_MIDLLE_KEY = "show_nativeads_midlle_key"
        const val ABTEST_UPDATE_DATA ="abTest_UpdateData"
        const val INTERSTITIALADS_KEY ="interstitialads_key2"
        /**
         * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, which is well under Int's
         * limit of about 2.147 billion, so the Int result does not overflow.
         */
        const val IIME_24H = 24*60*60*1000
        const val IIME_USER_ADS = "time_user_ads"

        const val TITLE_DIALOG_UPDATE_DATA = "title_dialog_update_data"
        const val TEXT_HTML_KEY = "text_html_key"
        const val COLOR_ANSWER_KEY = "answer_color_key"
        const val TEXT_COLOR_APP_KEY = "text_color_app_key"
        const val BANNER_DISCOUNT_KEY = "banner_discount_key"
        const val BACKGROUND_APP_KEY = "background_app_key"
        const val BTN_REWARD_KEY = "btn_reward_key"
        const val TITLE_POPUP_UPDATE_DATA_KEY = "title_popup_update_data_key"
        const val SERVER = "server"

        const val API_VERSION_HTML = "api_version_html"
        const val API_VERSION_DATA_BASE = "api_version_database"

        const val DEVICE_REGISTRATION = "device_registration"

        const val ERROR_API_CONNECT = "error_api_connect"
        const val AttendanceFragment = "AttendanceFragment"
        const val AdsNative = "ads_native"
        const val AdsRewarded = "ads_rewarded"
        const val AdsInterstitial = "ads_interstitial"
        const val AdsBanner = "ads_banner"
        const val InterClick = "click_InterstitialAds"
        const val RewardClick ="click_RewardedAds"
        const val BannerClick ="click_BannerAds"
        /**
         * Date pattern giving two-digit day, two-digit month and four-digit year, with slashes
         * between. Capital MM is month; lowercase mm would be minutes.
         */
        const val FOM_DATE = "dd/MM/yyyy"
        const val ComplimentFragment = "ComplimentFragment"
        const val PACKET_NAME = "packet_name"



    }

}
