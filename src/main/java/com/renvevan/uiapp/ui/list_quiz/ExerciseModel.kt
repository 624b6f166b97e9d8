/*
 * Runs one quiz session. It loads the questions for a mode, restores the saved position for mixed
 * and lesson quizzes, and passes each question fragment, result screen and ad request to an
 * ExerciseModelListener. The companion object keeps one shared instance, and initializeInstance
 * either creates it or runs initData again on the existing one. A session moves through onAnswe,
 * onNextQuiz and onResultFragment; resetAnswer restarts it and onDestroy clears its state. Most
 * calls read the listener with !!, so a null listener makes them stop inside their own catch
 * blocks.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvevan.uiapp.custom.progressbar_answer.DataProgressbar
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.list_quiz.interface_quiz.ExerciseModelListener
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.resetDataProgressbarAnswer
import com.renvevan.uiapp.utils.ext.resultCode
import com.renvevan.uiapp.utils.ext.activenAtiveAdsMidlleKey
import com.renvevan.uiapp.utils.ext.isActivatePurchase

import java.util.ArrayList
import java.util.Random
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class ExerciseModel {
    var isOpenQuiz = false
    var isRandom = false
    var isResultAnswers = false
    /**
     * Random index into itemsQuiz. It is drawn again in onQuestionFragment and resetAnswer, so it
     * always falls in 0 until itemsQuiz.size.
     */
    var posRandom = 0
    private var title = ""
    var countAnswers5 = 0
    var isCheckStartQuiz = false
    /**
     * Zero-based index of the question on screen. The number shown to the user is quizCurrent + 1.
     */
    var quizCurrent = 0
    /**
     * Time in milliseconds when the interstitial timer was last started. It is passed to the
     * listener with the results.
     */
    var time300s: Long = 0
    var timerShowInterstitialAd: Timer? = null
    var isShowCommendFragmentFirst = false

    var idMixed: Int = 0
    var positionExe = 0
    var idLesson: Int = 0
    var idTopic = 0
    /**
     * Written to the database with the position in onNextQuiz. resetAnswer and onDestroy set it
     * back to 0.
     */
    var answerCount = 0
    var itemsQuiz = ArrayList<Question>()
    var dataProgressbarLesson = ArrayList<DataProgressbar>()
    var dataProgressbarMixed = ArrayList<DataProgressbar>()
    var progressbarLesson = 0
    var progressbarMixed = 0

    var listener: ExerciseModelListener? = null

    /**
     * Chooses where questions come from: 0 mixed by idMixed, 1 lesson by idLesson, 2 bookmarked by
     * idTopic, 3 wrong answers by idTopic.
     */
    var type = 0
    var isStartQuiz = false

    constructor() {}
    constructor(id: Int, type: Int, isStartQuiz: Boolean, pos: Int) {
        this.type = type
        this.isStartQuiz = isStartQuiz
        positionExe = pos
        initData(id)
    }

    fun setListener1(listener: ExerciseModelListener) {
        this.listener = listener
    }

    private fun initData(id: Int) {
        AppLayer.getInstance().isAativeExerciseModel = true
        isCheckStartQuiz = isStartQuiz
        // Only the id field for the current type is set. The other two keep whatever values they
        // already had.
        when (type) {
            1 -> idLesson = id
            0 -> idMixed = id
            2, 3 -> idTopic = id
        }
        // If the query returns an empty list, itemsQuiz[0] throws. The catch skips the title and
        // the first fragment, and setup continues with the timer.
        try {
            if (type == 0) {
                itemsQuiz = DatabaseAccess.getInstance().getQuesionByMixed(idMixed)
                title = itemsQuiz[0].mixedName
                val lastQuestion = DatabaseAccess.getInstance().getLastQuestionMixed(idMixed)
                if (lastQuestion != null) {
                    quizCurrent = lastQuestion.lastPosition
                }
                onQuestionFragment()
            } else if (type == 1) {
                itemsQuiz = DatabaseAccess.getInstance().getQuesionByLesson(idLesson)
                title = itemsQuiz[0].lessonName
                // In lesson mode the saved position is read with getLastQuestionTopic, using
                // idLesson.
                val lastQuestion = DatabaseAccess.getInstance().getLastQuestionTopic(idLesson)
                if (lastQuestion != null) {
                    quizCurrent = lastQuestion.lastPosition
                }
                onQuestionFragment()
            } else if (type == 2) {
                itemsQuiz = DatabaseAccess.getInstance().getQuesionBookMarksByTopicId(idTopic)
                title = itemsQuiz[0].lessonName
                onQuestionFragment()
            } else if (type == 3) {
                itemsQuiz = DatabaseAccess.getInstance().getQuesionWrongByTopicId(idTopic)
                title = itemsQuiz[0].lessonName
                onQuestionFragment()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Restarting the timer here means each reinitialization waits the full interstitial delay
        // again.
        runTimerShowInterstitialAd()
        try {
            // A native ad is requested only when nothing has been purchased and the config key is
            // exactly "on".
            if (!isActivatePurchase() && activenAtiveAdsMidlleKey() == "on")
                listener!!.onCreateNativeAd()
            // Stores "level / topic / lesson" of the first question under "rate_us".
            if (itemsQuiz.size > 0) {
                SharePreferencesManager.getInstance().setValue(
                    "rate_us",
                    itemsQuiz[0].levelName + " / " + itemsQuiz[0].topicName + " / " + itemsQuiz[0].lessonName
                )
            }
            EventBus.getDefault().post("ExerciseModelListener")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onResume() {
        EventBus.getDefault().post("title_not_home: $title")
    }

    /**
     * Shows the question at quizCurrent. The true flag marks a first show, while onNextQuiz passes
     * false.
     */
    private fun onQuestionFragment() {
        posRandom = Random().nextInt(itemsQuiz.size)
        val questionFragment =
            QuestionFragment.switch_(itemsQuiz[quizCurrent], quizCurrent + 1, itemsQuiz.size, type)
        listener!!.onQuestionFragment(questionFragment, "QuizFragment$quizCurrent", true, quizCurrent)
    }

    /**
     * Cancels any earlier timer so only one stays pending. The task fires once, on the Timer's own
     * thread, after AdManager.timeShowAdsInterstitial milliseconds.
     */
    private fun runTimerShowInterstitialAd() {
        try {
            time300s = System.currentTimeMillis()
            timerShowInterstitialAd?.cancel()
            timerShowInterstitialAd = null
            timerShowInterstitialAd = Timer()
            timerShowInterstitialAd!!.schedule(object : TimerTask() {
                override fun run() {
                    // No interstitial is requested after a purchase or once countLoad reaches 3.
                    if (isActivatePurchase() || AdManager.getInstance().countLoad >= 3) return
                    listener?.onCreateInterAdsExerciseModel()
                    resultCode = 2
                }
            }, AdManager.timeShowAdsInterstitial)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Example with 10 questions: quizCurrent goes from 9 to 10, 10 >= 10 sends the session to the
     * results, and the next-question path is skipped.
     */
    fun onNextQuiz() {
        try {
            quizCurrent++

            resultCode = 1
            // Reached once per run, when moving from the fifth question to the sixth.
            if (quizCurrent == 5) {
                listener!!.onCreateNativeAd()
            }
            // The question fragment is removed before the results are shown.
            if (quizCurrent >= itemsQuiz.size) {
                listener!!.onQuizFragmentRemover()
                onResultFragment(true)
                return
            }
            // The position is saved before the next fragment appears, so reopening resumes at this
            // question.
            DatabaseAccess.getInstance()
                .updateLastQuestion(idMixed, idLesson, quizCurrent, type, answerCount)
            val questionFragment =
                QuestionFragment.switch_(itemsQuiz[quizCurrent], quizCurrent + 1, itemsQuiz.size, type)
            listener!!.onQuestionFragment(questionFragment, "QuizFragment$quizCurrent", false, quizCurrent)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * Resets the saved position to 0, so the next visit starts from the first question. It also
     * clears all progress bar data before handing the question list to the listener.
     */
    fun onResultFragment(isShowAds: Boolean) {
        try {
            isStartQuiz = false
            DatabaseAccess.getInstance().updateLastQuestion(idMixed, idLesson, 0, type, 0)
            dataProgressbarLesson.clear()
            dataProgressbarMixed.clear()
            progressbarLesson = 0
            progressbarMixed = 0
            resetDataProgressbarAnswer()
            listener!!.onResultFragment(isShowAds, time300s, itemsQuiz, idMixed, idLesson, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * ket qua khi tra loi
     */

    fun onAnswe(pos: Int, answer: Int) {
        // Keeps the chosen option on the question itself. ResultAnswersFragment later receives
        // these same objects.
        isStartQuiz = true
        itemsQuiz[pos].numberAnswer = answer
    }

    /**
     * With isResetLesson, types 0 and 1 reload the entry at positionExe from the lists held in
     * AppLayer. Types 2 and 3 keep the current itemsQuiz.
     */
    fun resetAnswer(isResetLesson: Boolean) {
        try {
            listener!!.onRemoverResultFragment()
            if (isResetLesson) when (type) {
                0 -> {
                    val itemsMixed = AppLayer.getInstance().itemsMixed!!
                    val mixed = itemsMixed[positionExe]
                    idMixed = mixed.mixedID
                    title = mixed.mixedName
                    itemsQuiz = DatabaseAccess.getInstance().getQuesionByMixed(idMixed)
                }
                1 -> {
                    val itemsLesson = AppLayer.getInstance().itemsLesson!!
                    val lesson = itemsLesson[positionExe]
                    title = lesson.lessonName
                    idLesson = lesson.lessonID
                    itemsQuiz = DatabaseAccess.getInstance().getQuesionByLesson(lesson.lessonID)
                }
            }
            dataProgressbarLesson.clear()
            dataProgressbarMixed.clear()
            progressbarLesson = 0
            progressbarMixed = 0
            answerCount = 0
            isRandom = false
            isOpenQuiz = false
            // If itemsQuiz is empty, nextInt throws. The catch then skips the rest of the reset,
            // including showing the first question.
            posRandom = Random().nextInt(itemsQuiz.size)
            EventBus.getDefault().post("title_not_home: $title")
            countAnswers5 = 0
            runTimerShowInterstitialAd()
            isShowCommendFragmentFirst = false
            // Both counters end at 0, because answerCount copies quizCurrent after it has been
            // reset.
            quizCurrent = 0
            answerCount = quizCurrent
            // Clears every stored answer so the restarted quiz shows none selected.
            for (question in itemsQuiz) {
                question.numberAnswer = 0
            }
            onQuestionFragment()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onCheckAnswer() {
        val resultAnswersFragment = ResultAnswersFragment.newInstance(itemsQuiz)
        listener!!.onResultAnswersFragment(resultAnswersFragment)
    }

    fun onBtnResultScreenClick() {
        listener!!.onShowInterstitialAdBtnResult()
    }

    /**
     * Resets every session field to its starting value and stops the timer. With isResult, the
     * result fragment is removed first.
     */
    fun onDestroy(isResult: Boolean) {
        try {
            if (isResult) listener!!.onRemoverResultFragment()
            isStartQuiz = false
            countAnswers5 = 0
            quizCurrent = 0
            time300s = 0
            isShowCommendFragmentFirst = false
            idMixed = 0
            positionExe = 0
            idLesson = 0
            idTopic = 0
            answerCount = 0
            dataProgressbarLesson.clear()
            dataProgressbarMixed.clear()
            progressbarLesson = 0
            progressbarMixed = 0
            isCheckStartQuiz = false
            time300s = 0
            isOpenQuiz = false
            isRandom = false
            posRandom = 0
            resetDataProgressbarAnswer()
            timerShowInterstitialAd?.cancel()
            // On exit an interstitial is requested only without a purchase and once countLoad is
            // at least 1.
            if (!isActivatePurchase() && AdManager.getInstance().countLoad >= 1) {
                listener!!.onCreateInterAdsExerciseModel()
            }
            AppLayer.getInstance().isListQuizActivity = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * These hold the arguments from the last initializeInstance call, so getInstance can build
         * an instance with the same arguments later.
         */
        var id = 0
        var type = 1
        var isStartQuiz = false
        var pos = 0
        var sInstance: ExerciseModel? = null

        @Synchronized
        fun initializeInstance() {
            if (sInstance == null) {
                sInstance = ExerciseModel()
            }
        }

        @Synchronized
        fun initializeInstance(context: Context, id: Int, type: Int, isStartQuiz: Boolean, pos: Int) {
            this.id = id
            this.type = type
            this.isStartQuiz = isStartQuiz
            this.pos = pos
            // On the reuse path only type, isStartQuiz and positionExe are set before initData.
            // Fields that initData does not touch keep their earlier values.
            if (sInstance == null) {
                sInstance = ExerciseModel(id, type, isStartQuiz, pos)
            } else {
                sInstance!!.type = type
                sInstance!!.isStartQuiz = isStartQuiz
                sInstance!!.positionExe = pos
                sInstance!!.initData(id)
            }
        }

        @Synchronized
        fun getInstance(): ExerciseModel {
            // If no instance exists yet, one is built from the stored arguments, and its initData
            // runs immediately.
            if (sInstance == null) {
                sInstance = ExerciseModel(id, type, isStartQuiz, pos)
            }
            return sInstance!!
        }
    }
}
