/*
 * Shows one multiple-choice question from a quiz sequence and handles answering, bookmarking,
 * explanations, feedback reports, translation and native ad slots; the question comes in through
 * the fragment's arguments. Progress across questions is kept in the ExerciseModel singleton.
 * initView restores it from SharePreferencesManager once per quiz and rebuilds the answer bar,
 * onSelectAnswer records each answer there and in the database, and the Next button writes the
 * bar's state back to preferences before calling onNextQuiz. The type argument picks the layout: 2
 * and 3 show a numeric counter, other values show the ProgressbarAnswer bar, and 0 also hides the
 * lessons and bookmark buttons. Lesson and feedback requests go to the host activity through
 * QuestionListener.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil
import com.renvevan.uiapp.R
import com.renvevan.uiapp.custom.progressbar_answer.ProgressbarAnswer
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.lessons_html.ViewLessonsGrammarFragment
import com.renvevan.uiapp.ui.list_quiz.adapter.QuestionAdapter
import com.renvevan.uiapp.ui.list_quiz.interface_quiz.QuestionListener
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.UtilString
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.activeAdsNative
import com.renvevan.uiapp.utils.ext.activeAdsNativeResultAnswerScreen
import com.renvevan.uiapp.utils.ext.activeAdsNativeShowExplanation
import com.renvevan.uiapp.utils.ext.activeCheckNetworkBtnExplanation
import com.renvevan.uiapp.utils.ext.activeExplanation
import com.renvevan.uiapp.utils.ext.activeTextHtmlKey
import com.renvevan.uiapp.utils.ext.activenAtiveAdsMidlleKey
import com.renvevan.uiapp.utils.ext.checkTimePremium
import com.renvevan.uiapp.utils.ext.isActivatePurchase
import com.renvevan.uiapp.utils.ext.isAppInstalled
import com.renvevan.uiapp.utils.ext.onCheckNetwork
import com.renvevan.uiapp.utils.ext.onDialogApp
import com.renvevan.uiapp.utils.ext.openTranslate
import com.renvevan.uiapp.utils.ext.setSizeTitle
import com.renvevan.uiapp.utils.ext.textColorApp
import kotlin.math.roundToInt

/**
 * Implements the adapter's answer callback, so a tap on an option in rvAnswer arrives at
 * onSelectAnswer.
 */
class QuestionFragment : Fragment(), QuestionAdapter.AnswerAdapterListioner {
    /**
     * One-based position of this question in the quiz. It is shown as "pos /totalQuiz", turned
     * into the zero-based bar index pos - 1, and equals totalQuiz on the last question.
     */
    var pos = 0
    var totalQuiz = 0
    /**
     * Quiz mode read from the arguments; 0 and 1 select which saved bar list is recounted, and 2
     * and 3 switch to the numeric counter and a database topic lookup.
     */
    var type = 0
    /**
     * Set in onCreate and cleared in onDestroy; almost every method dereferences it with !!, so it
     * must not be read after onDestroy.
     */
    var itemQuiz: Question? = null
    /**
     * Active explanation tab: 0 for the native-language text, 1 for English; sendFeedBack reads it
     * to decide whether the shown explanation is missing.
     */
    var btn_type = 0
    /**
     * Assigned in onViewCreated, so click handlers and onSelectAnswer rely on the view having been
     * created first.
     */
    var exerciseModel: ExerciseModel? = null
    /**
     * Tracks whether the explanation panel is open; setExplanation flips it on each call and
     * onDestroy resets it.
     */
    var isShowExplanation = false
    /**
     * Assigned in onAttach only when the host implements QuestionListener; it is called with !!,
     * so a host without it makes the lessons and report actions throw.
     */
    var listener: QuestionListener? = null
    lateinit var questionAdapter: QuestionAdapter
    /**
     * Option texts in A to D order, holding two to four entries; convertQuiz fills it and the
     * translate button reads it.
     */
    val dataQz: ArrayList<String> = arrayListOf()

    companion object {
        // The keys written here must match those read back in onCreate.
        fun switch_(itemQuiz: Question, pos: Int, totalQuiz: Int, type: Int): QuestionFragment =
            QuestionFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("itemQuiz", itemQuiz)
                    putInt("pos", pos)
                    putInt("totalQuiz", totalQuiz)
                    putInt("type", type)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            pos = getInt("pos")
            totalQuiz = getInt("totalQuiz")
            type = getInt("type")
            // A missing itemQuiz argument throws here, because every later step needs the
            // question.
            itemQuiz = getParcelable<Question>("itemQuiz")!!
        }

        AnalyticsUtils.initCrashlytics(requireContext())

        // Records that the exercise screen has been opened; the flag is written only while it is
        // still false.
        if (!SharePreferencesManager.getInstance().getValue("execise_first", false)) {
            SharePreferencesManager.getInstance().setValue("execise_first", true)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves listener null.
        if (context is QuestionListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same model instance is shared by every question fragment, so answer counts and bar
        // data carry over from one question to the next.
        exerciseModel = ExerciseModel.getInstance()
        // A failure inside initView skips initButton and the tracking call, which leaves the
        // buttons unwired; the exception is only printed.
        try {
            initView()
            initButton()
            AppLayer.getInstance().trackingOpenExercise(requireContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        exerciseModel?.onResume()
        // Paired with onDestroyView, which sets this flag back to false.
        AppLayer.getInstance().isListQuizActivity = true
        ExerciseModel.getInstance().isResultAnswers = false

    }

    private fun initView() {
        // Next stays hidden until an answer is picked in onSelectAnswer or until the middle native
        // ad fills the page.
        requireView().findViewById<TextView>(R.id.btnNext).visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvAnswer).layoutManager =
            LinearLayoutManager(requireContext())

        // The adapter must exist before convertQuiz runs, because convertQuiz loads the options
        // into it.
        questionAdapter = QuestionAdapter(requireContext(), this)
        requireView().findViewById<RecyclerView>(R.id.rvAnswer).adapter = questionAdapter

        convertQuiz()
        // Counter modes hide the bar. Example: pos 4 with totalQuiz 20 shows "4 /20".
        if (type == 3 || type == 2) {
            requireView().findViewById<TextView>(R.id.tvCountQuiz).isSelected = true
            requireView().findViewById<TextView>(R.id.tvCountQuiz).text =
                "${pos.toString()} /$totalQuiz"
            requireView().findViewById<TextView>(R.id.tvCountQuiz).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView2).visibility = View.VISIBLE
            requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvCountQuiz).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textView2).visibility = View.GONE
            requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).visibility =
                View.VISIBLE
        }


        if (type != 0) {
            // Modes 2 and 3 look up the topic from the question's own topicId; other non-zero
            // modes use the topic already held by AppLayer.
            val itemsTopic: Topics? = when (type) {
                2, 3 -> {
                    DatabaseAccess.getInstance().getTopicsByIdQuestion(itemQuiz!!.topicId.toString())
                }
                else -> {
                    AppLayer.getInstance().itemsTopic
                }
            }

            // If no topic is found, itemsTopic!! throws and ends initView, and onViewCreated
            // catches the exception. A topic with empty lessons hides the button.
            if (TextUtils.isEmpty(itemsTopic!!.lessons)) {
                requireView().findViewById<TextView>(R.id.btnLessons).visibility = View.GONE
            } else {
                requireContext().setSizeTitle(requireView().findViewById<TextView>(R.id.btnLessons))
                requireView().findViewById<TextView>(R.id.btnLessons).text = itemsTopic.topicName
                requireView().findViewById<TextView>(R.id.btnLessons)
                    .setOnClickListener {
                        // Passes the grammar fragment to the host through the listener rather than
                        // navigating from here.
                        listener!!.onViewLessonsGrammarFragment(
                            ViewLessonsGrammarFragment.switch_(
                                itemsTopic.lessons,
                                itemsTopic.lessonsEn,
                                itemsTopic.topicName
                            )
                        )
                    }
            }
        } else {
            requireView().findViewById<TextView>(R.id.btnLessons).visibility = View.GONE
        }


        try {
            // Sizes the bar for totalQuiz slots before any saved data is applied to it.
            requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer)
                .setView(totalQuiz)
            // Runs once per ExerciseModel lifetime: the first question opened restores the bar
            // state that the Next button saved. Empty strings and zero counts leave the model's
            // current values in place.
            if (!exerciseModel!!.isOpenQuiz) {
                exerciseModel!!.isOpenQuiz = true
                val dataProLe: String? =
                    SharePreferencesManager.getInstance().getValue("dataProgressbarLesson")
                val dataProMi: String? =
                    SharePreferencesManager.getInstance().getValue("dataProgressbarMixed")
                val progressLe: Int =
                    SharePreferencesManager.getInstance().getValue("progressbarLesson", 0)
                val progressMi: Int =
                    SharePreferencesManager.getInstance().getValue("progressbarMixed", 0)

                if (!TextUtils.isEmpty(dataProLe))
                    exerciseModel!!.dataProgressbarLesson =
                        requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer)
                            .getDataProgressbar(dataProLe!!)!!

                if (!TextUtils.isEmpty(dataProMi))
                    exerciseModel!!.dataProgressbarMixed =
                        requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer)
                            .getDataProgressbar(dataProMi!!)!!

                if (progressLe != 0)
                    exerciseModel!!.progressbarLesson = progressLe

                if (progressMi != 0)
                    exerciseModel!!.progressbarMixed = progressMi
            }

            // On a new start, recounts correct answers from the saved bar entries whose answerCode
            // is 1. Example: codes 1, 0, 1 give answerCount 2. Modes other than 0 and 1 set it to
            // 0.
            if (exerciseModel!!.isCheckStartQuiz) {
                exerciseModel!!.isCheckStartQuiz = false

                var count = 0
                if (type == 0) {
                    exerciseModel!!.dataProgressbarMixed.forEach {
                        if (it.answerCode == 1)
                            count++
                    }
                } else if (type == 1) {
                    exerciseModel!!.dataProgressbarLesson.forEach {
                        if (it.answerCode == 1)
                            count++
                    }
                }

                exerciseModel!!.answerCount = count
            }


            // The bar is repopulated only when lesson data exists; pos - 1 gives the zero-based
            // slot of this question.
            if (exerciseModel!!.dataProgressbarLesson.size > 0)
                requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer)
                    .setData(
                        exerciseModel!!.dataProgressbarLesson,
                        exerciseModel!!.dataProgressbarMixed,
                        exerciseModel!!.progressbarLesson,
                        exerciseModel!!.progressbarMixed,
                        pos - 1
                    )

        } catch (e: Exception) {
            e.printStackTrace()
        }


        // pos is one-based, so on question 20 of 20 the Next button reads FINISH.
        if (pos == totalQuiz)
            requireView().findViewById<TextView>(R.id.btnNext).text = "FINISH"

        // The button's look follows the stored bookmark flag: 0 offers to add, and any other value
        // shows it as already bookmarked.
        if (itemQuiz!!.bookMarks == 0) {
            requireView().findViewById<TextView>(R.id.btnAddBookMark).text =
                requireContext().resources.getString(R.string.add_bookmark)
            requireView().findViewById<TextView>(R.id.btnAddBookMark).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.selector_green2_rd500)
        } else {
            requireView().findViewById<TextView>(R.id.btnAddBookMark).text =
                requireContext().resources.getString(R.string.bookmarked)
            requireView().findViewById<TextView>(R.id.btnAddBookMark).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.selector_red_rd500)
        }

        // Mixed mode hides bookmarking but keeps the button's space.
        if (type == 0)
            requireView().findViewById<TextView>(R.id.btnAddBookMark).visibility = View.INVISIBLE


        // The middle native ad replaces the question page. With activeAdsNative it appears at
        // positions 5 and 9, otherwise only at 5; it never shows for purchasers and shows only if
        // an ad view is ready.
        if (activenAtiveAdsMidlleKey() == "on") {

            val isNativeAds5: Boolean = if (activeAdsNative())
                pos == 5 || pos == 9
            else pos == 5

            if (isNativeAds5 && !isActivatePurchase()) {
                if (AdManager.getInstance().adNativeView != null) {
                    try {
                        AppLayer.getInstance()
                            .eventClickNativeAds = "click_ExerciseNativeAds"
                        requireView().findViewById<FrameLayout>(R.id.viewNative).addView(
                            AdManager.getInstance().adNativeView!!
                        )
                        // The question is hidden and Next is enabled, so the first tap on Next
                        // only dismisses the ad (see the viewNative branch in initButton).
                        requireView().findViewById<NestedScrollView>(R.id.scrollView)
                            .visibility = View.INVISIBLE
                        requireView().findViewById<FrameLayout>(R.id.viewNative).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.btnNext).isEnabled = true
                        requireView().findViewById<TextView>(R.id.btnNext)
                            .setBackgroundResource(R.drawable.selector_green2_rd500)
                        requireView().findViewById<TextView>(R.id.btnNext).visibility =
                            View.VISIBLE

                    } catch (e: Exception) {
                        // Any failure falls back to the normal question page, with Next still
                        // enabled.
                        requireView().findViewById<NestedScrollView>(R.id.scrollView)
                            .visibility = View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.viewNative).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.btnNext).isEnabled =
                            true
                        requireView().findViewById<TextView>(R.id.btnNext)
                            .setBackgroundResource(R.drawable.selector_green2_rd500)
                        requireView().findViewById<TextView>(R.id.btnNext).visibility =
                            View.VISIBLE
                        e.printStackTrace()
                    }
                }
            }
        }

        // Requests native ads for later screens when their remote switches are on.
        if (activeAdsNativeResultAnswerScreen())
            AdManager.getInstance().createNativeAd(requireContext())

        if (activeAdsNativeShowExplanation())
            AdManager.getInstance().createNativeAd2(requireContext(), 8)


    }

    /**
     * Called from onViewCreated after initView. It wires every click handler and sets the
     * explanation tab labels for the current package name.
     */
    fun initButton() {
        requireView().findViewById<TextView>(R.id.btnExplanation).setOnClickListener {
            btnExplanationClick()
        }

        requireView().findViewById<ImageView>(R.id.btnSendReport)
            .setOnClickListener { sendFeedBack() }
        requireView().findViewById<TextView>(R.id.btnNext).setOnClickListener {
            // When not in random mode and posRandom equals quizCurrent, the first tap only turns
            // isRandom on and returns, so a second tap is needed to advance.
            if (!exerciseModel!!.isRandom) {
                if (exerciseModel!!.posRandom == exerciseModel!!.quizCurrent) {
                    exerciseModel!!.isRandom = true
                    return@setOnClickListener
                }
            }

            // Stays disabled until onSelectAnswer enables it again after the next answer.
            requireView().findViewById<TextView>(R.id.btnNext).isEnabled = false
            try {
                // A visible scrollView means the question page is showing, so this tap advances
                // the quiz. While the middle ad is showing the scrollView is not visible, and the
                // tap only swaps the ad out below.
                if (requireView().findViewById<NestedScrollView>(R.id.scrollView)
                        .visibility == View.VISIBLE
                ) {
                    btn_type = 0
                    // When the question has no explanation in either language, the explanation and
                    // report buttons are shown before advancing.
                    if (itemQuiz!!.exerciseExplanation.isEmpty() && itemQuiz!!.exerciseExplanationEnglish.isEmpty()
                    ) {
                        requireView().findViewById<TextView>(R.id.btnExplanation).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.btnSendReport).visibility =
                            View.VISIBLE
                    }
                    exerciseModel!!.onNextQuiz()
                }

                // Ad page: hide the ad, reveal the question and hide Next until an answer is
                // given. Example: at pos 5 with an ad, the first tap removes the ad, and a tap
                // after answering calls onNextQuiz.
                if (requireView().findViewById<FrameLayout>(R.id.viewNative).visibility == View.VISIBLE) {
                    requireView().findViewById<FrameLayout>(R.id.viewNative).visibility =
                        View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.scrollView).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.btnNext).visibility = View.GONE
                }

                // Copies the bar's current state into the model and saves it under the same keys
                // that initView reads the next time a quiz is first opened.
                exerciseModel!!.dataProgressbarLesson =
                    requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).item

                exerciseModel!!.dataProgressbarMixed =
                    requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).itemMixed

                // Each stored total adds the inner bar's progress to ProgressbarAnswer.progress.
                exerciseModel!!.progressbarLesson =
                    requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).progressBar!!.progress +
                            requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).progress

                exerciseModel!!.progressbarMixed =
                    requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).progressBar2!!.progress +
                            requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).progress

                SharePreferencesManager.getInstance().setValue(
                    "dataProgressbarLesson",
                    Gson().toJson(
                        requireView().findViewById<ProgressbarAnswer>(
                            R.id.progressbarAnswer
                        ).item
                    )
                )

                SharePreferencesManager.getInstance().setValue(
                    "dataProgressbarMixed",
                    Gson().toJson(
                        requireView().findViewById<ProgressbarAnswer>(
                            R.id.progressbarAnswer
                        ).itemMixed
                    )
                )

                SharePreferencesManager.getInstance().setValue(
                    "progressbarLesson",
                    exerciseModel!!.progressbarLesson
                )

                SharePreferencesManager.getInstance().setValue(
                    "progressbarMixed",
                    exerciseModel!!.progressbarMixed
                )

                // Clearing the shared explanation ad means setExplanation shows no ad until
                // adNativeView2 is set again.
                AdManager.getInstance().adNativeView2 = null

            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }

        }

        // Toggles the bookmark in both itemQuiz and the database, so the next tap takes the
        // opposite branch.
        requireView().findViewById<TextView>(R.id.btnAddBookMark).setOnClickListener {
            try {
                if (itemQuiz!!.bookMarks == 0) {
                    // Free users are capped at 10 bookmarks. When getCountBookmarks(0) is already
                    // 10 or more, with no purchase and no active premium time, an upgrade dialog
                    // shows and nothing is saved.
                    if (!isActivatePurchase() && DatabaseAccess.getInstance().getCountBookmarks(0) >= 10 && !checkTimePremium()) {
                        requireActivity().onDialogApp(
                            1, "Free User can have only up to 10\n bookmarks",
                            "Please upgrade for unlimited bookmarks, premium features and ad removal.",
                            null
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.btnAddBookMark).text =
                            requireContext().getString(R.string.bookmarked)
                        requireView().findViewById<TextView>(R.id.btnAddBookMark).background =
                            ContextCompat.getDrawable(requireContext(), R.drawable.selector_red_rd500)
                        // Updating the in-memory flag keeps the next tap's branch in step with the
                        // database row.
                        itemQuiz!!.bookMarks = 1
                        DatabaseAccess.getInstance()
                            .addBookMarkInQuestion(itemQuiz!!.exerciseID, itemQuiz!!.topicId)

                    }
                } else {
                    // Removing a bookmark has no limit check; only exerciseID is passed to the
                    // delete.
                    itemQuiz!!.bookMarks = 0
                    requireView().findViewById<TextView>(R.id.btnAddBookMark).text =
                        requireContext().getString(R.string.add_bookmark)
                    requireView().findViewById<TextView>(R.id.btnAddBookMark).background = ContextCompat.getDrawable(requireContext(),
                        R.drawable.selector_green2_rd500)

                    DatabaseAccess.getInstance()
                        .deleteBookMarkInQuestion(itemQuiz!!.exerciseID)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Explanation tabs depend on the package name. One package hides the tab row and removes
        // the explanation padding, three others relabel the tabs, and any other package keeps the
        // layout's text.
        if (AppLayer.getInstance().PACKET_NAME.equals("com.obnelor.learnenglish")) {
            requireView().findViewById<LinearLayout>(R.id.linear).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvExplanation)
                .setPadding(0, 0, 0, 0)
        } else {
            if (AppLayer.getInstance().PACKET_NAME.equals("com.obnelor.learnfrenchgrammar")) {
                requireView().findViewById<TextView>(R.id.tvDeutsch).text =
                    requireContext().resources.getString(R.string.explanation_french)
                requireView().findViewById<TextView>(R.id.tvEnglish).text = "english"

            } else if (AppLayer.getInstance().PACKET_NAME.equals("com.learnspanish.android")) {
                requireView().findViewById<TextView>(R.id.tvEnglish).text = "english"
                requireView().findViewById<TextView>(R.id.tvDeutsch).text =
                    requireContext().resources.getString(R.string.explanation_spanish)
            } else if (AppLayer.getInstance().PACKET_NAME.equals("com.obnelor.learnportuguese")) {
                requireView().findViewById<TextView>(R.id.tvEnglish).text = "English"
                requireView().findViewById<TextView>(R.id.tvDeutsch).text =
                    requireContext().resources.getString(R.string.explanation_portuguese)
            }
        }

        // Native-language tab: highlights itself, renders exerciseExplanation with backslash-n
        // sequences turned into line breaks, and records btn_type 0.
        requireView().findViewById<TextView>(R.id.tvDeutsch)
            .setOnClickListener {
                requireView().findViewById<TextView>(R.id.tvDeutsch)
                    .setBackgroundResource(R.drawable.selector_green2_rd5)
                requireView().findViewById<TextView>(R.id.tvEnglish)
                    .setBackgroundResource(R.drawable.selector_grey_rd5)

                UtilString().setTextHtml(
                    requireView().findViewById<TextView>(R.id.tvExplanation),
                    itemQuiz!!.exerciseExplanation.replace(
                        "\\n",
                        "\n"
                    ),
                    activeTextHtmlKey()
                )

                btn_type = 0
            }

        // English tab: shows a fixed request-to-report message when there is no English text. It
        // still sets btn_type 1, so a later report goes straight out as an explanation request.
        requireView().findViewById<TextView>(R.id.tvEnglish).setOnClickListener {
            if (itemQuiz!!.exerciseExplanationEnglish.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvExplanation).text =
                    "Please tap the Report button on the top right to send us an email and we will provide you an explanation in English for this question"
            } else {

                UtilString().setTextHtml(
                    requireView().findViewById<TextView>(R.id.tvExplanation),
                    itemQuiz!!.exerciseExplanationEnglish.replace(
                        "\\n",
                        "\n"
                    ),
                    activeTextHtmlKey()
                )
            }

            requireView().findViewById<TextView>(R.id.tvEnglish)
                .setBackgroundResource(R.drawable.selector_green2_rd5)
            requireView().findViewById<TextView>(R.id.tvDeutsch)
                .setBackgroundResource(R.drawable.selector_grey_rd5)

            btn_type = 1
        }


        // Runs only when the isAppInstalled check passes. It builds one text block from the task,
        // the question, the lettered options and, if shown, the explanation, and hands it to
        // openTranslate.
        requireView().findViewById<ImageView>(R.id.btnTranslate).setOnClickListener {
            if (requireContext().isAppInstalled()) {
                val buffer = StringBuffer()
                buffer.append(requireView().findViewById<TextView>(R.id.tvQuiz).text.toString())
                buffer.append("\n")
                buffer.append(
                    requireView().findViewById<TextView>(R.id.tvQuizContent).text.toString()
                )
                buffer.append("\n")

                // Prefixes each option with its letter A to D; dataQz never holds more than four
                // options.
                dataQz.forEach {
                    when (dataQz.indexOf(it)) {
                        0 -> buffer.append("A. ")
                        1 -> buffer.append("B. ")
                        2 -> buffer.append("C. ")
                        3 -> buffer.append("D. ")
                    }
                    buffer.append(it)
                    buffer.append("\n")
                }

                // The explanation is included only while its panel is open.
                if (requireView().findViewById<LinearLayout>(R.id.view_explanation).visibility == View.VISIBLE)
                    buffer.append(
                        requireView().findViewById<TextView>(R.id.tvExplanation).text.toString()
                    )

                requireContext().openTranslate(buffer.toString())
            }
        }

    }


    /**
     * The parameter pos is the chosen option and is compared directly with exerciseAnswer, while
     * this.pos is the question number. The adapter receives exerciseAnswer - 1, the zero-based
     * form of the stored answer.
     */
    override fun onSelectAnswer(pos: Int) {
        try {
            questionAdapter.selectAnswer(itemQuiz!!.exerciseAnswer - 1)
            // Records the answer in the model under the question's zero-based index.
            exerciseModel!!.onAnswe(this.pos - 1, pos)

            requireView().findViewById<TextView>(R.id.btnExplanation).visibility = View.VISIBLE
            // The report button shows right away only when the question has no native explanation.
            if (itemQuiz!!.exerciseExplanation.isEmpty()) {
                requireView().findViewById<ImageView>(R.id.btnSendReport).visibility = View.VISIBLE
            }

            // Re-enables Next, which the previous Next tap had disabled.
            requireView().findViewById<TextView>(R.id.btnNext).isEnabled = true
            requireView().findViewById<TextView>(R.id.btnNext).setBackgroundResource(
                R.drawable.selector_green2_rd500
            )
            requireView().findViewById<TextView>(R.id.btnNext).visibility = View.VISIBLE

            // Worked example: with exerciseAnswer 2, a tap on 3 updates the wrong count in the
            // database, marks bar slot pos - 1 as false, resets the streak and plays the wrong
            // sound. A tap on 2 instead adds 1 to answerCount and marks the slot true.
            if (pos != itemQuiz!!.exerciseAnswer) {
                DatabaseAccess.getInstance()
                    .updateWrongInQuestion(itemQuiz!!.exerciseID, itemQuiz!!.topicId)
                if (requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).visibility == View.VISIBLE)
                    requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer)
                        .setPosAnswer(this.pos - 1, false)
            } else {
                exerciseModel!!.answerCount = exerciseModel!!.answerCount + 1
                if (requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).visibility == View.VISIBLE)
                    requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer)
                        .setPosAnswer(this.pos - 1, true)

            }


            // Only an existing explanation opens by itself; a missing one is requested by the user.
            if (activeExplanation() == "on" && itemQuiz!!.exerciseExplanation.isNotEmpty()) {
                btnExplanationClick()
            }

            // In mode 3 a correct answer removes the question from the wrong list. This checks
            // exerciseModel.type, not the fragment's own type field.
            if (exerciseModel!!.type == 3 && pos == itemQuiz!!.exerciseAnswer) {
                DatabaseAccess.getInstance().deleteWrongInQuestion(itemQuiz!!.exerciseID)
            }

            // Counts a run of correct answers in a row, with sound on or off; any wrong answer
            // resets it to 0. The dialog appears exactly when the run reaches 5 and does not
            // appear again at 6 or later.
            if (pos == itemQuiz!!.exerciseAnswer) {
                exerciseModel!!.countAnswers5 = exerciseModel!!.countAnswers5 + 1

                if (exerciseModel!!.countAnswers5 == 5) {
                    requireActivity().onDialogApp(3, "", "", null)
                }
            } else {
                exerciseModel!!.countAnswers5 = 0
            }

            // Sound defaults to on when the preference is unset.
            val isSound =
                SharePreferencesManager.getInstance().getBoolean("sound", true)!!
            if (isSound) {
                try {
                    if (pos == itemQuiz!!.exerciseAnswer) {
                        // Each player stops and releases itself when playback finishes.
                        val player =
                            MediaPlayer.create(context, R.raw.correct)
                        player?.start()
                        player.setOnCompletionListener {
                            player.stop()
                            player.release()
                        }

                    } else {
                        val player =
                            MediaPlayer.create(context, R.raw.wrong)
                        player?.start()
                        player.setOnCompletionListener {
                            player.stop()
                            player.release()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }


    }


    /**
     * Builds a plain-text report of the question, its options and the stored answer. It sends the
     * report through the listener either directly or after a confirmation dialog.
     */
    private fun sendFeedBack() {
        try {
            var contentExplanation = itemQuiz!!.exerciseOption1.let {
                val options = StringBuilder()
                options.append("A - ")
                options.append("${it}\n")
                options.append("B - ").append("${itemQuiz!!.exerciseOption2}\n")
                options.toString()
            }

            // Each non-empty later option rebuilds a longer list. When option 4 is set, the C line
            // is written even if option 3 is empty.
            if (itemQuiz!!.exerciseOption3.isNotEmpty()) {
                contentExplanation = itemQuiz!!.exerciseOption1.let {
                    val options = StringBuilder()
                    options.append("A - ")
                    options.append("${it}\n")
                    options.append("B - ").append("${itemQuiz!!.exerciseOption2}\n")
                    options.append("C - ").append("${itemQuiz!!.exerciseOption3}\n")
                    options.toString()
                }
            }

            if (itemQuiz!!.exerciseOption4.isNotEmpty()) {
                contentExplanation = itemQuiz!!.exerciseOption1.let {
                    val options = StringBuilder()
                    options.append("A - ")
                    options.append("${it}\n")
                    options.append("B - ").append("${itemQuiz!!.exerciseOption2}\n")
                    options.append("C - ").append("${itemQuiz!!.exerciseOption3}\n")
                    options.append("D - ").append("${itemQuiz!!.exerciseOption4}\n")
                    options.toString()
                }
            }

            // numberAnswer values 1 to 4 become A to D; any other value, such as 0, stays as its
            // digits.
            var numberQuestion = itemQuiz!!.numberAnswer.toString()
            if (itemQuiz!!.numberAnswer == 1) numberQuestion = "A"
            else if (itemQuiz!!.numberAnswer == 2) numberQuestion = "B"
            else if (itemQuiz!!.numberAnswer == 3) numberQuestion = "C"
            else if (itemQuiz!!.numberAnswer == 4) numberQuestion = "D"

            // Example: a question "X" with options a and b and numberAnswer 2 gives "X", "A - a",
            // "B - b", "My Answer: B" on separate lines.
            val detailText =
                itemQuiz!!.exerciseQuestion + "\n" + contentExplanation + "My Answer: " + numberQuestion

            // No explanation available: request one directly; otherwise confirm before reporting an error
            if (btn_type == 1 && itemQuiz!!.exerciseExplanationEnglish.isEmpty()
                || itemQuiz!!.exerciseExplanation.isEmpty() && itemQuiz!!.exerciseExplanationEnglish.isEmpty()
            ) {
                // With the English tab active (btn_type 1) and no English text, the explanation
                // also counts as missing, even when a native one exists.
                listener!!.onSendFeedback(
                    "[EXPLANATION]",
                    detailText,
                    "explanation",
                    ""
                )
            } else
                showNoticeConfirmSendFeedback(object : CallBackNoticeConfirmSendFeedback {
                    // Runs only when the user taps Send in the confirmation dialog; the report is
                    // tagged as an error rather than an explanation request.
                    override fun onSend() {
                        listener!!.onSendFeedback(
                            "[ERROR]",
                            detailText,
                            "explanation",
                            ""
                        )
                    }

                })

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Single-method callback that lets showNoticeConfirmSendFeedback hold back the send until the
     * user confirms.
     */
    interface CallBackNoticeConfirmSendFeedback {
        fun onSend()
    }

    /**
     * When the network-check switch is on and the device is offline, shows the network dialog and
     * stops. Otherwise it opens the explanation if one exists, or falls back to sendFeedBack to
     * request one. Both the button and onSelectAnswer call it.
     */
    private fun btnExplanationClick() {
        if (activeCheckNetworkBtnExplanation() && !FeedbackNetworkUtil.isOnline()) {
            requireActivity().onCheckNetwork(4)
            return
        }

        if (itemQuiz!!.exerciseExplanation.isNotEmpty()) {
            // The button is hidden once the explanation opens.
            requireView().findViewById<TextView>(R.id.btnExplanation).visibility =
                View.GONE
            setExplanation()
        } else
            sendFeedBack()
    }

    /**
     * Toggles the explanation panel using isShowExplanation; closing it also hides the report
     * button.
     */
    private fun setExplanation() {
        try {
            if (isShowExplanation) {
                requireView().findViewById<LinearLayout>(R.id.view_explanation).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.btnSendReport).visibility = View.GONE
            } else {
                // The panel opens only when there is native text, but the report button shows
                // either way.
                if (itemQuiz!!.exerciseExplanation.isNotEmpty())
                    requireView().findViewById<LinearLayout>(R.id.view_explanation).visibility =
                        View.VISIBLE
                requireView().findViewById<ImageView>(R.id.btnSendReport).visibility =
                    View.VISIBLE
                // The scroll is posted to the view's message queue, so it runs after the
                // visibility change instead of immediately.
                requireView().findViewById<NestedScrollView>(R.id.scrollView)?.let {
                    it.post {
                        requireView().findViewById<NestedScrollView>(R.id.scrollView)
                            ?.fullScroll(View.FOCUS_DOWN)
                    }
                }
                // The ad slot is hidden first and is filled only when its switch is on and an ad
                // view exists.
                requireView().findViewById<LinearLayout>(R.id.viewNativeAd).visibility =
                    View.GONE
                if (activeAdsNativeShowExplanation()) {
                    val view = AdManager.getInstance().adNativeView2
                    if (view != null) {
                        requireView().findViewById<LinearLayout>(R.id.viewNativeAd).visibility =
                            View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.adNative).addView(view)
                    }
                }
            }

            // The flag flips only after all view changes succeed; an exception leaves it
            // unchanged.
            isShowExplanation = !isShowExplanation
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Loads two to four options into dataQz and the adapter, dropping empty options 3 and 4, then
     * renders the explanation, question and task texts.
     */
    private fun convertQuiz() {
        dataQz.clear()
        dataQz.add(itemQuiz!!.exerciseOption1)
        dataQz.add(itemQuiz!!.exerciseOption2)
        if (itemQuiz!!.exerciseOption3.isNotEmpty()) {
            dataQz.add(itemQuiz!!.exerciseOption3)
        }
        if (itemQuiz!!.exerciseOption4.isNotEmpty()) {
            dataQz.add(itemQuiz!!.exerciseOption4)
        }

        questionAdapter.loadData(dataQz)

        // The explanation and the task have backslash-n sequences replaced with line breaks; the
        // question text is passed as stored.
        UtilString().setTextHtml(
            requireView().findViewById<TextView>(R.id.tvExplanation),
            itemQuiz!!.exerciseExplanation.replace(
                "\\n",
                "\n"
            ),
            activeTextHtmlKey()
        )

        requireView().findViewById<TextView>(R.id.tvQuizContent).setTextColor(textColorApp())
        UtilString().setTextHtml(
            requireView().findViewById<TextView>(R.id.tvQuizContent),
            itemQuiz!!.exerciseQuestion,
            activeTextHtmlKey()
        )

        UtilString().setTextHtml(
            requireView().findViewById<TextView>(R.id.tvQuiz),
            itemQuiz!!.exerciseTask.replace("\\n", "\n"),
            activeTextHtmlKey()
        )
        requireView().findViewById<TextView>(R.id.tvQuiz).setTextColor(textColorApp())

    }

    private fun showNoticeConfirmSendFeedback(callBackNoticeConfirmSendFeedback: CallBackNoticeConfirmSendFeedback) {
        try {
            val mDialog = Dialog(requireContext())
            // The dialog is not cancelable, so only Close or Send dismisses it.
            mDialog.setCancelable(false)
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mDialog.setContentView(R.layout.view_confirm_send_feedback)
            val btnClose = mDialog.findViewById<TextView>(R.id.btnClose)
            val btnSend = mDialog.findViewById<TextView>(R.id.btnSend)
            val tvTitleExplanation = mDialog.findViewById<TextView>(R.id.tvTitleExplanation)
            val tvContenExplanation = mDialog.findViewById<TextView>(R.id.tvContenExplanation)
            val tvTitleExplanationEn = mDialog.findViewById<TextView>(R.id.tvTitleExplanationEn)
            val tvContenExplanationEn = mDialog.findViewById<TextView>(R.id.tvContenExplanationEn)

            // The title reuses the current label of the native-language tab.
            tvTitleExplanation.text =
                requireView().findViewById<TextView>(R.id.tvDeutsch).text.toString() + ":"

            val explain = itemQuiz!!.exerciseExplanation.replace("\\n", "\n")
            val explainEng = itemQuiz!!.exerciseExplanationEnglish.replace("\\n", "\n")

            // For this package the dialog shows only the native explanation, without titles; every
            // other package shows both languages.
            if (AppLayer.getInstance().PACKET_NAME.equals("com.obnelor.learnenglish")) {
                tvContenExplanationEn.visibility = View.GONE
                tvTitleExplanationEn.visibility = View.GONE
                tvTitleExplanation.visibility = View.GONE
                UtilString().setTextHtml(
                    tvContenExplanation,
                    explain,
                    activeTextHtmlKey()
                )
            } else {
                UtilString().setTextHtml(
                    tvContenExplanation,
                    explain,
                    activeTextHtmlKey()
                )
                UtilString().setTextHtml(
                    tvContenExplanationEn,
                    explainEng,
                    activeTextHtmlKey()
                )
            }

            btnClose.setOnClickListener { mDialog.dismiss() }

            btnSend.setOnClickListener {
                callBackNoticeConfirmSendFeedback.onSend()
                mDialog.dismiss()
            }

            // Example: a 1080 px wide screen gives 864 px on a phone and 648 px on a tablet. An
            // isTablet string other than true counts as a phone.
            val width: Int =
                if (resources.getString(R.string.isTablet).toBoolean())
                    (resources.displayMetrics.widthPixels * 0.60).roundToInt()
                else (resources.displayMetrics.widthPixels * 0.80).roundToInt()

            mDialog.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with onResume, which sets the flag to true.
        AppLayer.getInstance().isListQuizActivity = false
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Resets the argument-derived state and drops the listener reference.
            pos = 0
            listener = null
            totalQuiz = 0
            type = 0
            itemQuiz = null
            isShowExplanation = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        System.gc()
    }
}
