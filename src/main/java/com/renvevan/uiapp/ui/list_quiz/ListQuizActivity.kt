/*
 * Runs one quiz session on a single screen. onCreate picks a question list from the "type" extra:
 * 0 is a mixed set, 1 a lesson, 2 the bookmarked questions of a topic and 3 the wrong answers of a
 * topic. For types 0 and 1 it also restores the saved position, and initView then shows that
 * question as a QuizFragment. Fragments call back into onAnswe, onNextQuiz, onCheckAnswer and
 * resetAnswer; onNextQuiz saves progress through DatabaseAccess.updateLastQuestion and hands over
 * to onResultFragment after the last question. isStartQuiz is set on the first answer and gates
 * both the exit dialog in checkConfirmFinish and the overridden finish. A three-minute
 * CountDownTimer, AdManager banner, native and interstitial ads, billing callbacks and sticky
 * EventBus notices run beside the quiz, and onDestroy tears them down.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleObserver

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvevan.uiapp.R
import com.renvevan.uiapp.custom.Mylog
import com.renvevan.uiapp.custom.progressbar_answer.DataProgressbar
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.LastQuestion
import com.renvevan.uiapp.data.model.english.Lesson
import com.renvevan.uiapp.data.model.english.Mixed
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingManager
import com.renvevan.uiapp.utils.billing.listener.OnPaymentListener

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity passes itself as the listener argument of BillingManager.setContextBingling in
 * onStart, which is how onResponse can reach it.
 */
class ListQuizActivity : BaseActivity(), LifecycleObserver, OnPaymentListener {

    /**
     * Zero-based index into itemsQuiz of the question on screen. Fragments receive quizCurrent + 1
     * as the shown number, and a value equal to itemsQuiz.size means the list is finished.
     */
    var quizCurrent = 0
    var itemsQuiz: ArrayList<Question> = ArrayList()
    /**
     * Chooses the source of itemsQuiz in onCreate (0 mixed, 1 lesson, 2 topic bookmarks, 3 topic
     * wrong answers) and is passed on to every QuizFragment, every ResultFragment and
     * updateLastQuestion.
     */
    var type = 0
    var title: String = ""
    var idMixed = 0
    var idLesson = 0
    var idTopic = 0
    var lessons: String = ""
    var lessonsEn: String = ""
    var KEY_ID_LASTED: String = ""
    var KEY_ANSWER_LASTED: String = ""
    /**
     * Both lastAnswer and answerCount are restored from a saved LastQuestion. answerCount is the
     * value onNextQuiz stores together with the position.
     */
    var lastAnswer = 0
    var level: String = ""
    var position = 0
    var title_lessons: String = ""
    var topic: String = ""
    /**
     * Running sum of the answer values passed to onAnswe; resetAnswer sets it back to 0.
     */
    var countAnswers = 0
    var countAnswers5 = 0
    /**
     * Wall-clock milliseconds when runTimer last started. onResultFragment subtracts this from the
     * current time to decide whether five minutes have passed.
     */
    var time300s: Long = 0
    var isOpenQuiz = false
    var isShowCommendFragmentFirst = false
    var isShowComplimentFragment = false
    var countDownTimer: CountDownTimer? = null
    var isSendEventScreen = false
    var ad_native_view: UnifiedNativeAdView? = null
    /**
     * Becomes true when onAnswe runs or when the intent asks for it. While it is true, leaving
     * shows the confirm dialog and finish() does nothing.
     */
    var isStartQuiz = false
    var isShowRatingApp = false
    /**
     * The value handed to setResult in finish. It is 0 by default, 1 after any onNextQuiz and 2
     * once the timer finishes, and whichever was set last wins.
     */
    var resultCode: Int = 0
    /**
     * Appended to fragment tags so repeated indexes still get distinct tags. For example, the
     * first onNextQuiz moves quizCurrent to 1 and this count to 2, giving the tag "1 2".
     */
    var fragmentTagCount = 1
    /**
     * Holds the ResultFragment created while an interstitial is open, so the ad's onClose can call
     * checkView on it.
     */
    var resultFragment: ResultFragment? = null
    var answerCount = 0
    /**
     * These lists and the two counters below are cleared in onResultFragment.
     */
    var dataProgressbarLesson: ArrayList<DataProgressbar> = ArrayList()
    var dataProgressbarMixed: ArrayList<DataProgressbar> = ArrayList()
    var progressbarLesson = 0
    var progressbarMixed = 0
    /**
     * Each getter calls findViewById on every access. bannerListQuiz and tvTitleView have non-null
     * types, so reading them when the view is absent throws; that is why onResponse checks with a
     * nullable lookup first.
     */
    private val bannerListQuiz: FrameLayout get() = findViewById(R.id.bannerListQuiz)
    private val ctnListQuizActivity: View? get() = findViewById(R.id.ctnListQuizActivity)
    private val tvCoutNotify: TextView? get() = findViewById(R.id.tvCoutNotify)
    private val tvTitleView: TextView get() = findViewById(R.id.tvTitleView)
    private val relativeLayout: View? get() = findViewById(R.id.relativeLayout)

    /**
     * Purchase callback: it hides the banner container if the layout has one and logs the order id
     * to analytics.
     */
    override fun onResponse(orderId: String) {
        if (findViewById<FrameLayout>(R.id.bannerListQuiz) != null) {
            bannerListQuiz.visibility = View.GONE
        }
        AnalyticsUtils.initAnalyticsPayIAP(this, orderId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_quiz)
        AnalyticsUtils.initCrashlytics(this)

        try {
            // All setup up to the title sits inside nested try blocks, so a failure here is
            // printed and onCreate carries on with the title, timer and ads.
            ctnListQuizActivity!!.setBackgroundColor(bgColorApp())
            initViewTop(tvCoutNotify)
            billingManager = BillingManager.getInstance(this)

            try {
                // A missing "level" extra makes !! throw. The catch then returns from onCreate
                // before the title, timer, ads and EventBus registration below are set up.
                this.level = intent.getStringExtra("level")!!
                this.isStartQuiz = intent.getBooleanExtra("isStartQuiz", this.isStartQuiz)
                Mylog.log("ListQuizActivity", "level: $level")
            } catch (e: java.lang.Exception) {
                return
            }
            try {
                // With an empty feedback key, the mailbox button is turned into a share button
                // with the share icon, and the notice count is hidden. Otherwise it opens
                // onSendFeedback with the "open_msg" action.
                if (TextUtils.isEmpty(KeyApp.getInstance().APP_KEY_FEEDBACK)) {
                    findViewById<ConstraintLayout>(R.id.btnMailbox)
                            .setOnClickListener { onShareApp() }
                    findViewById<ImageView>(R.id.icMailbox)
                            .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_share2))
                    findViewById<TextView>(R.id.tvCoutNotify).visibility = View.GONE
                } else {
                    findViewById<ConstraintLayout>(R.id.btnMailbox).setOnClickListener {
                        AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Inbox")
                        onSendFeedback("", "", "", "", "open_msg", "")
                    }
                }

                // Any type other than 0 to 3 matches no branch, so itemsQuiz stays empty and
                // initView is never called.
                type = intent.getIntExtra("type", 0)
                Mylog.log("ListQuizActivity", "type: $type")
                if (type == 0) {
                    KEY_ANSWER_LASTED = "ANSWER_MIXED"
                    KEY_ID_LASTED = "ID_MIXED"
                    idMixed = intent.getIntExtra("id", 0)
                    position = intent.getIntExtra("position", 0)
                    itemsQuiz = DatabaseAccess.getInstance().getQuesionByMixed(idMixed)
                    val lastQuestionMixed =
                        DatabaseAccess.getInstance().getLastQuestionMixed(idMixed)
                    // Resume point for mixed sets: a saved position of 4 opens question 5 of the
                    // list. Without a saved row the quiz starts at index 0.
                    if (lastQuestionMixed != null) {
                        quizCurrent = lastQuestionMixed.lastPosition
                        lastAnswer = lastQuestionMixed.lastAnsswer
                        answerCount = lastAnswer
                    }

                    initView()
                } else {
                    if (type == 1) {
                        KEY_ANSWER_LASTED = "ANSWER_LESSON"
                        KEY_ID_LASTED = "ID_LESSON"
                        idLesson = intent.getIntExtra("id", 0)
                        // The lessons and title_lessons extras must be present. A null here throws
                        // before the question list is loaded, the catch below absorbs it, and no
                        // question is shown.
                        lessons = intent.getStringExtra("lessons")!!
                        position = intent.getIntExtra("position", 0)
                        title_lessons = intent.getStringExtra("title_lessons")!!
                        itemsQuiz = DatabaseAccess.getInstance().getQuesionByLesson(idLesson)
                        // lessonsEn is read only when KeyApp's PACKET_NAME equals the one package
                        // string written here.
                        if (KeyApp.getInstance().PACKET_NAME.equals("com.obnelor.deutschgrammatika1a2b1b2")) {
                            lessonsEn = intent.getStringExtra("lessonsEn")!!
                        }
                        Log.e("lessons", " $lessons")

                        val lastQuestionTopic = DatabaseAccess.getInstance()
                            .getLastQuestionTopic(idLesson)
                        if (lastQuestionTopic != null) {
                            quizCurrent = lastQuestionTopic.lastPosition
                            lastAnswer = lastQuestionTopic.lastAnsswer
                            answerCount = lastAnswer
                        }
                        initView()
                    } else if (type == 2) {
                        idTopic = intent.getIntExtra("id", 0)
                        itemsQuiz =
                            DatabaseAccess.getInstance().getQuesionBookMarksByTopicId(idTopic)
                        initView()
                    } else if (type == 3) {
                        idTopic = intent.getIntExtra("id", 0)
                        itemsQuiz =
                            DatabaseAccess.getInstance().getQuesionWrongByTopicId(idTopic)
                        initView()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // The title is read outside any try block, so an intent without "title" makes onCreate
        // throw.
        title = intent.getStringExtra("title")!!
        tvTitleView.setText(title)
        // Starts the three-minute timer and stamps time300s, which the result screen uses later.
        runTimer()
        try {
            // On success the banner view is added and relativeLayout's height switches to wrap
            // content. On failure the container is still made visible, only without an ad.
            AdManager.getInstance().getBannerView(this, object : AdManager.ICallBackBannerAd {
                override fun onSuccess(adView: AdView) {
                    findViewById<FrameLayout>(R.id.bannerListQuiz).addView(adView)
                    bannerListQuiz.visibility = View.VISIBLE
                    var layoutParam = relativeLayout!!.layoutParams
                    layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    relativeLayout!!.layoutParams = layoutParam

                }

                override fun onFailed() {
                    bannerListQuiz.visibility = View.VISIBLE
                }

            })
            // A native ad is requested only when isActivatePurchase() is false and
            // activenAtiveAdsMidlleKey() returns "on".
            if (!isActivatePurchase()) {
                AdManager.getInstance().adIsLoaded()
                if (activenAtiveAdsMidlleKey().equals("on")) {
                    setAdNative()
                }

            }
            // Stores the first question's level, topic and lesson names, joined by " / ", under
            // the "rate_us" preference.
            if (itemsQuiz.size > 0) {
                SharePreferencesManager.getInstance().setValue(
                    "rate_us",
                    itemsQuiz[0].getLevelName() + " / " + itemsQuiz[0].getTopicName() + " / " + itemsQuiz[0].getLessonName()
                )
            }
            // EventBus throws if an already registered subscriber registers again, so this check
            // keeps the call harmless.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            // send event start exercise
            AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_ExerciseStart")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sticky and MAIN mode mean a String posted before registration is still delivered once
     * register runs, on the main thread. Only "notifica" refreshes the notice count and shows the
     * notice; other strings and any error are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNotifications(conten: String) {
        try {
            if (conten.equals("notifica")) {
                this.initViewTop(tvCoutNotify)
                showNoticeMesage()
            }
        } catch (e: java.lang.Exception) {
        }

    }

    override fun onPause() {
        super.onPause()
        // isPauseActivity is set true here and cleared again in onStart.
        this.isPauseActivity = true
    }

    override fun onStart() {
        super.onStart()
        try {
            // Rebinds the billing manager to this activity on every start. If a purchase is
            // active, the banner is hidden even when an ad has been loaded.
            this.billingManager!!.setContextBingling(this, false, this)
            if (isActivatePurchase()) {
                findViewById<FrameLayout>(R.id.bannerListQuiz).visibility = View.GONE
            }
            this.isPauseActivity = false
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.setCurrentScreen(this, "Exercise Questions")
        AnalyticsUtils.initAnalyticsEventNoParam(this, "screen_ExerciseQuestion_Start")
        // isSendEventScreen flips on the first resume only, while the two analytics calls above
        // run on every resume.
        if (!isSendEventScreen) {
            isSendEventScreen = true

        }
    }

    private fun initView() {
        // With an empty list no back-button listener is set and no fragment is shown.
        if (itemsQuiz.size == 0) {
            return
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Back")
            // isResultAnswer becomes true in onCheckAnswer, so leaving from the answer review logs
            // an extra event.
            if (isResultAnswer) {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_result_exercise_back")
            }
            checkConfirmFinish()
        }
        setSizeTitle(tvTitleView)
        // A saved position at or past the list size shows no fragment instead of indexing out of
        // range.
        if (quizCurrent < itemsQuiz.size) {
            switchFragment(
                QuizFragment.newInstance(
                    itemsQuiz[quizCurrent],
                    quizCurrent + 1,
                    itemsQuiz.size,
                    type
                ), "" + quizCurrent, false
            )
        }
    }

    private fun runTimer() {
        try {
            // Restamped on every start, including restarts through resetAnswer.
            time300s = System.currentTimeMillis()
            // The old timer is cancelled so only one countdown can reach onFinish.
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
            }
            // 180000 ms is three minutes. The 1000 ms ticks do nothing; only onFinish has an
            // effect.
            countDownTimer = object : CountDownTimer(180000, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    // On the UI thread, onFinish drops the reference, asks AdManager for an
                    // interstitial when there is no purchase and countLoad is 2 or less, and sets
                    // resultCode to 2.
                    runOnUiThread {
                        countDownTimer = null
                        if (!isActivatePurchase()) {
                            if (AdManager.getInstance().countLoad <= 2) {
                                AdManager.getInstance().createInterstitialAd(this@ListQuizActivity)
                            }
                        }
                        resultCode = 2
                    }
                }
            }.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun checkConfirmFinish() {
        // A started quiz gets a confirmation dialog; an unstarted one exits at once through the
        // lines below.
        if (this.isStartQuiz) {
            AnalyticsUtils.initAnalyticsEventNoParam(this, "popup_ConfirmExit")
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.view_confirm_exit_quiz)
            val yes = dialog.findViewById<TextView>(R.id.btnYes)
            dialog.findViewById<View>(R.id.btnNo).setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_ConfirmExit_No")
                dialog.dismiss()
            }
            yes.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_ConfirmExit_Yes")
                // isStartQuiz is cleared before finish(), since the override ignores finish while
                // it is true. updateLastQuestion receives position 0 and answer count 0 for this
                // id.
                dialog.dismiss()
                resetDataProgressbarAnswer()
                isStartQuiz = false
                DatabaseAccess.getInstance().updateLastQuestion(idMixed, idLesson, 0, type, 0)
                checkUserAnswer("O")
                finish()
            }
            // The dialog takes 60% of the screen width on screens over 7 inches and 80% otherwise,
            // e.g. 1080 px wide gives 864 px.
            dialog.window!!.setLayout(
                if (getScreenSizeInches(this) > 7) (resources.displayMetrics.widthPixels * 0.6).roundToInt() else (resources.displayMetrics.widthPixels * 0.8).roundToInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The transparent window background leaves only the layout's own drawing visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            return
        }
        // The same reset steps as the dialog's Yes button, without asking.
        this.isStartQuiz = false
        resetDataProgressbarAnswer()
        DatabaseAccess.getInstance().updateLastQuestion(idMixed, idLesson, 0, type, 0)
        finish()
    }

    override fun onBackPressed() {
        // super.onBackPressed runs first and may call finish(). While isStartQuiz is true the
        // override ignores that call, so checkConfirmFinish can still show its dialog.
        super.onBackPressed()
        checkConfirmFinish()
    }

    fun setAdNative() {
        try {
            // The reference is cleared first, so a failed load leaves no older view stored.
            // onSuccess keeps the new view, and errors are swallowed.
            ad_native_view = null
            AdManager.getInstance().creatNativeAd(this, object : AdManager.ICallBackNativeAd {
                override fun onSuccess(adView: UnifiedNativeAdView) {
                    ad_native_view = adView
                }
            })
        } catch (e: java.lang.Exception) {
        }
    }

    override fun finish() {
        // Every path that should close the screen has to clear isStartQuiz first, as
        // checkConfirmFinish and onResultFragment do.
        if (!this.isStartQuiz) {
            setResult(this.resultCode)
            super.finish()
        }
    }

    fun onNextQuiz() {
        try {
            quizCurrent++
            fragmentTagCount++
            this.resultCode = 1
            // On the advance from index 4 to 5, the stored native ad view is dropped.
            if (quizCurrent == 5) {
                ad_native_view = null
            }
            // For example, with 10 questions, advancing from index 9 gives 10: the result screen
            // opens with ads allowed, and this step saves no position.
            if (quizCurrent >= itemsQuiz.size) {
                onResultFragment(true)
                return
            }
            // Saves the index of the question about to be shown together with answerCount, so
            // reopening the same id resumes there.
            DatabaseAccess.getInstance()
                .updateLastQuestion(idMixed, idLesson, quizCurrent, type, answerCount)
            switchFragment(
                QuizFragment.newInstance(
                    itemsQuiz[quizCurrent],
                    quizCurrent + 1,
                    itemsQuiz.size,
                    type
                ), "" + quizCurrent + " " + fragmentTagCount, false
            )
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            ex.printStackTrace()
        }
    }

     fun onResultFragment(isShowAds: Boolean) {
        try {
            // Clears the started flag, stores position 0, empties the progress lists and counters,
            // and requests a fresh native ad.
            isStartQuiz = false
            DatabaseAccess.getInstance().updateLastQuestion(idMixed, idLesson, 0, type, 0)
            dataProgressbarLesson.clear()
            dataProgressbarMixed.clear()
            progressbarLesson = 0
            progressbarMixed = 0
            resetDataProgressbarAnswer()
            this.isStartQuiz = false
            setAdNative()

            // Counts result screens across sessions. The pre-increment writes the new value, so a
            // stored 4 becomes 5 and logs "log_ExerciseResult_5"; only the exact counts listed
            // here log an event.
            var count = SharePreferencesManager.getInstance().getValue("result_view", 0)
            SharePreferencesManager.getInstance().setValue("result_view", ++count)

            when (count) {
                5 -> AnalyticsUtils.initAnalyticsEventNoParam(
                    this,
                    "log_ExerciseResult_5"
                )

                10 -> AnalyticsUtils.initAnalyticsEventNoParam(
                    this,
                    "log_ExerciseResult_10"
                )

                15 -> AnalyticsUtils.initAnalyticsEventNoParam(
                    this,
                    "log_ExerciseResult_15"
                )

                50 -> AnalyticsUtils.initAnalyticsEventNoParam(
                    this,
                    "log_ExerciseResult_50"
                )

                100 -> AnalyticsUtils.initAnalyticsEventNoParam(
                    this,
                    "log_ExerciseResult_100"
                )

                200 -> AnalyticsUtils.initAnalyticsEventNoParam(
                    this,
                    "log_ExerciseResult_200"
                )
            }

            Log.e("countAnswer", "" + count)

            // Without ads, the ResultFragment is shown directly with its last argument set to
            // true.
            if (!isShowAds) {
                switchFragment(
                    ResultFragment.newInstance(
                        itemsQuiz,
                        level,
                        idMixed,
                        idLesson,
                        type,
                        true
                    ), "ResultFragment", false
                )
                return
            }
            var timeEnd = System.currentTimeMillis() - time300s
            Log.e("timeEnd", " $timeEnd")
            // First ad route: no purchase, an interstitial object exists, and at least 300000 ms
            // (five minutes) have passed since runTimer. With 240000 ms elapsed this route is
            // skipped.
            if (!isActivatePurchase() && AdManager.getInstance().mInterstitialAd != null && timeEnd >= 300000) {
                AdManager.getInstance()
                    .getAd(this, object : AdManager.ICallBackInterstitialAd {
                        // While the ad is open, a ResultFragment with last argument false is
                        // placed behind it. onClose calls checkView on that fragment, or shows a
                        // new one with true if onOpen never ran.
                        override fun onOpen() {
                            resultFragment = ResultFragment.newInstance(
                                itemsQuiz,
                                level,
                                idMixed,
                                idLesson,
                                type,
                                false
                            )
                            switchFragment(resultFragment!!, "ResultFragment", false)

                        }

                        override fun onClose() {
                            if (resultFragment != null) {
                                resultFragment!!.checkView()
                            } else {
                                switchFragment(
                                    ResultFragment.newInstance(
                                        itemsQuiz,
                                        level,
                                        idMixed,
                                        idLesson,
                                        type,
                                        true
                                    ), "ResultFragment", false
                                )
                            }
                        }
                    })
                    .show()
            } else if (AdManager.getInstance().checkShow && (!AdManager.getInstance()
                    .adIsLoaded() || isActivatePurchase() || AdManager.getInstance()
                    .mInterstitialAd == null)
            ) {
                // Reached when checkShow is true and the ad is not loaded, a purchase is active,
                // or no interstitial object exists. Short-circuiting means adIsLoaded() is called
                // only when checkShow is true.
                switchFragment(
                    ResultFragment.newInstance(
                        itemsQuiz,
                        level,
                        idMixed,
                        idLesson,
                        type,
                        true
                    ), "ResultFragment", false
                )
            } else {
                // Every remaining case goes through the same open/close flow as the first route,
                // for example checkShow true with a loaded ad but under five minutes elapsed.
                AdManager.getInstance()
                    .getAd(this, object : AdManager.ICallBackInterstitialAd {
                        override fun onOpen() {
                            resultFragment = ResultFragment.newInstance(
                                itemsQuiz,
                                level,
                                idMixed,
                                idLesson,
                                type,
                                false
                            )
                            switchFragment(resultFragment!!, "ResultFragment", false)
                        }

                        override fun onClose() {
                            if (resultFragment != null) {
                                resultFragment!!.checkView()
                            } else {
                                switchFragment(
                                    ResultFragment.newInstance(
                                        itemsQuiz,
                                        level,
                                        idMixed,
                                        idLesson,
                                        type,
                                        true
                                    ), "ResultFragment", false
                                )
                            }
                        }
                    })
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun onAnswe(pos: Int, answer: Int) {
        // The first answer marks the quiz as started. The question at pos keeps its answer, and
        // countAnswers adds the answer value.
        isStartQuiz = true
        itemsQuiz[pos].setNumberAnswer(answer)
        countAnswers += answer
    }


    /**
     * With isResetLesson the list is reloaded for KeyApp's item at position, but quizCurrent and
     * the counts are then reset to 0, so the restored position is not used for the restart.
     */
    fun resetAnswer(isResetLesson: Boolean) {
        try {

            // Types 2 and 3 keep their current list when reset.
            if (isResetLesson) {
                when (type) {
                    1 -> {
                        val lesson: Lesson =
                            KeyApp.getInstance().itemsLesson[position]
                        // Only the lesson branch updates the title view.
                        tvTitleView.setText(lesson.lessonName)
                        idLesson = lesson.lessonID
                        itemsQuiz = DatabaseAccess.getInstance()
                            .getQuesionByLesson(lesson.lessonID)
                        val lastQuestionTopic: LastQuestion? =
                            DatabaseAccess.getInstance().getLastQuestionTopic(lesson.lessonID)
                        if (lastQuestionTopic != null) {
                            quizCurrent = lastQuestionTopic.lastPosition
                            lastAnswer = lastQuestionTopic.lastAnsswer
                        }
                    }

                    0 -> {
                        val mixed: Mixed = KeyApp.getInstance().itemMixed[position]
                        idMixed = mixed.mixedID
                        itemsQuiz = DatabaseAccess.getInstance().getQuesionByMixed(idMixed)
                        val lastQuestionMixed: LastQuestion? =
                            DatabaseAccess.getInstance().getLastQuestionMixed(idMixed)
                        if (lastQuestionMixed != null) {
                            quizCurrent = lastQuestionMixed.lastPosition
                            lastAnswer = lastQuestionMixed.lastAnsswer
                        }
                    }
                }
            }

            countAnswers5 = 0

            runTimer()
            isShowCommendFragmentFirst = false

            quizCurrent = 0
            lastAnswer = 0
            answerCount = 0
            countAnswers = 0
            // Bumped so the restarted first question's tag differs from earlier ones. The pop with
            // null and POP_BACK_STACK_INCLUSIVE then removes every back-stack entry.
            fragmentTagCount++
            supportFragmentManager.popBackStackImmediate(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )

            this.isShowRatingApp = false
            // Clears each question's stored answer, so the restarted run begins with none.
            for (itemQuiz in itemsQuiz) {
                itemQuiz.setNumberAnswer(0)
            }
            // With an empty list, itemsQuiz[0] throws, the catch below absorbs it, and no question
            // is shown.
            switchFragment(
                QuizFragment.newInstance(
                    itemsQuiz[quizCurrent],
                    quizCurrent + 1,
                    itemsQuiz.size,
                    type
                ), "" + quizCurrent + " " + fragmentTagCount, false
            )
            AnalyticsUtils.initAnalyticsEventNoParam(this, "screen_ExerciseQuestion_Start")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Set true by onCheckAnswer.
     */
    var isResultAnswer = false


    fun onCheckAnswer() {
        isResultAnswer = true
        // The review screen receives the whole list together with the answers stored by onAnswe.
        switchFragment(ResultAnswersFragment.newInstance(itemsQuiz), "ResultAnswersFragment", false)
    }

    private fun checkUserAnswer(action: String) {
        var userAnswers = StringBuffer()
        // Pads countAnswers with a leading "0" when quizCurrent has one digit: index 7 with sum 3
        // gives "03", while index 12 gives "3".
        if (quizCurrent.toString().length < 2) {
            userAnswers.append("0").append(countAnswers)
        } else {
            userAnswers.append(countAnswers)
        }
    }

    override fun onDestroy() {
        // super runs first. All teardown shares one try block, so a failure skips the steps after
        // it.
        super.onDestroy()
        try {
            AdManager.getInstance().removerBanner()
            isSendEventScreen = false
            // Cancelling stops onFinish from running after the screen is gone.
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }
            if (!isActivatePurchase()) {
                // When there is no purchase and countLoad is at least 1, an interstitial is
                // requested on leaving, alongside the request in runTimer.
                if (AdManager.getInstance().countLoad >= 1) {
                    AdManager.getInstance().createInterstitialAd(this)
                }
            }
            EventBus.getDefault().unregister(this)
            // Detaches the stored native ad view from its parent view.
            if (ad_native_view != null) {
                val parent = ad_native_view!!.parent
                (parent as ViewManager).removeView(ad_native_view!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The position argument is sent as the "id" extra, which onCreate uses as the mixed or
         * lesson id. No "position" extra is set, so onCreate's position falls back to 0. lessons
         * and title_lessons are non-null parameters, so the type 1 reads in onCreate find them.
         */
        fun start(
            context: Context,
            title: String,
            position: Int,
            level: String,
            type: Int,
            isStartQuiz: Boolean,
            lessons: String,
            lessonsEn: String,
            title_lessons: String
        ) {
            val intent = Intent(context, ListQuizActivity::class.java)
            intent.putExtra("id", position)
            intent.putExtra("title", title)
            intent.putExtra("level", level)
            intent.putExtra("type", type)
            intent.putExtra("isStartQuiz", isStartQuiz)
            intent.putExtra("lessons", lessons)
            intent.putExtra("lessonsEn", lessonsEn)
            intent.putExtra("title_lessons", title_lessons)

            context.startActivity(intent)
        }
    }
}
