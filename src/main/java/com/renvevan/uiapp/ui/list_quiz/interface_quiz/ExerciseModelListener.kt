/*
 * Callbacks a quiz screen uses to make its host open or remove the question, result and
 * answer-review fragments, and to create or show native and interstitial ads.
 */
package com.renvevan.uiapp.ui.list_quiz.interface_quiz

import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.ui.list_quiz.QuestionFragment
import com.renvevan.uiapp.ui.list_quiz.ResultAnswersFragment

interface ExerciseModelListener {
    fun onResultFragment(
        isShowAds: Boolean,
        time300s: Long,
        itemsQuiz: ArrayList<Question>,
        idMixed: Int,
        idLesson: Int,
        type: Int,
    )
    /**
     * The host receives the fragment together with its tag, back-stack flag and position.
     */
    fun onQuestionFragment(questionFragment: QuestionFragment, tag: String, isBackTack: Boolean, pos: Int)
    fun onResultAnswersFragment(resultAnswersFragment: ResultAnswersFragment)
    fun onRemoverResultFragment()
    fun onQuizFragmentRemover()
    fun onCreateNativeAd()
    fun onCreateInterAdsExerciseModel()
    fun onShowInterstitialAdBtnResult()
}
