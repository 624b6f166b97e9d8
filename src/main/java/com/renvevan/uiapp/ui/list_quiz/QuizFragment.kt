/*
 * Shows one quiz question inside ListQuizActivity and handles what happens when it is answered.
 * newInstance packs the question, its 1-based position, the quiz total and a type into arguments;
 * onCreate reads them back, and onViewCreated fills the view and then wires the buttons. When an
 * option is picked, the answer adapter calls onSelectAnswer, which marks the correct option,
 * reports to the host, updates the progress bar, the database, the streak counter and the sound.
 * Progress data, counters, the isOpenQuiz flag and the native ad view are shared with the host
 * activity, so every fragment of a quiz sees the same values.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.renvevan.uiapp.R
import com.renvevan.uiapp.custom.progressbar_answer.ProgressbarAnswer
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.lessons.LessonsActivity
import com.renvevan.uiapp.ui.list_quiz.adapter.AnswerAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.UtilString
import com.renvevan.uiapp.utils.admod.AdManager

import kotlin.math.roundToInt

class QuizFragment : Fragment(), AnswerAdapter.AnswerAdapterListioner {
  /**
   * Set in onCreate by casting the host activity, so the fragment only works when its host is a
   * ListQuizActivity; any other host throws ClassCastException there.
   */
  lateinit var listQuizActivity: ListQuizActivity
  /**
   * Nullable in type but filled with !! from the arguments; every later use dereferences it with
   * !!, so a fragment created without arguments fails on its first access.
   */
  var itemQuiz: Question? = null
  /**
   * 1-based position of this question in the quiz. pos - 1 is the index given to the progress bar
   * and onAnswe, and pos == totalQuiz marks the last question; for example, the third of ten
   * questions has pos 3 and index 2.
   */
  var pos = 0
  var totalQuiz: Int = 0
  lateinit var answerAdapter: AnswerAdapter
  /**
   * Flipped at the end of every setExplanation call, so the panel alternates between shown and
   * hidden; it starts false, so the first call shows it.
   */
  var isShowExplanation = false
  var type: Int = 0
  /**
   * 0 after the tvDeutsch tab or Next is tapped, 1 after the tvEnglish tab; sendFeedBack reads it
   * to decide whether the missing English explanation is what is being reported.
   */
  var btn_type = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    listQuizActivity = activity as ListQuizActivity
    arguments?.let {
      pos = it.getInt("pos")
      totalQuiz = it.getInt("totalQuiz")
      type = it.getInt("type")
      // The !! makes a bundle without "itemQuiz" throw here rather than later.
      itemQuiz = it.getParcelable<Question>("itemQuiz")!!
    }

    AnalyticsUtils.initCrashlytics(requireContext())

    // The flag is only ever set to true, so it records that an exercise screen has been opened at
    // least once.
    if (SharePreferencesManager.getInstance().getValue("execise_first", false) == false) {
      SharePreferencesManager.getInstance().setValue("execise_first", true)
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_quiz, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    try {
      initView()
      initButton()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onResume() {
    super.onResume()

    // onResume runs after onViewCreated, so view is present here; the ad event is logged on every
    // resume while the native ad frame is showing, not just the first time.
    if (view!!.findViewById<FrameLayout>(R.id.viewNative).visibility == View.VISIBLE) {
      AnalyticsUtils.initAnalyticsEventNoParam(
          requireContext(),
          "display_ExerciseNativeAds_Show"
      )
    }
  }

  // init_view
  @SuppressLint("SetTextI18n")
  private fun initView() {

    requireView().findViewById<RecyclerView>(R.id.rvAnswer).layoutManager =
        LinearLayoutManager(context)

    // The adapter gets this fragment as its listener, which is how an answer tap reaches
    // onSelectAnswer; it must exist before convertQuiz, which loads the options into it.
    answerAdapter = AnswerAdapter(requireContext(), this)
    requireView().findViewById<RecyclerView>(R.id.rvAnswer).adapter = answerAdapter
    convertQuiz()

    // Types 2 and 3 show a text counter and hide the progress bar; every other type does the
    // opposite. With pos 3 and totalQuiz 10 the counter reads "3 /10".
    if (type == 3 || type == 2) {

      requireView().findViewById<TextView>(R.id.tvCountQuiz).isSelected = true
      requireView().findViewById<TextView>(R.id.tvCountQuiz).text = "${pos} /${totalQuiz}"
      requireView().findViewById<TextView>(R.id.tvCountQuiz).visibility = View.VISIBLE
      requireView().findViewById<TextView>(R.id.textView2).visibility = View.VISIBLE

      requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).visibility = View.GONE
    } else {
      requireView().findViewById<TextView>(R.id.tvCountQuiz).visibility = View.GONE
      requireView().findViewById<TextView>(R.id.textView2).visibility = View.GONE
      requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).visibility = View.VISIBLE
    }

    // The lessons button only appears when the host holds lesson text, and it opens
    // LessonsActivity with the host's title and both lesson texts.
    if (TextUtils.isEmpty(listQuizActivity.lessons)) {
      requireView().findViewById<TextView>(R.id.btnLessons).visibility = View.GONE
    } else {
      listQuizActivity.setSizeTitle(requireView().findViewById(R.id.btnLessons))
      requireView().findViewById<TextView>(R.id.btnLessons).text =
          listQuizActivity.title_lessons

      requireView().findViewById<TextView>(R.id.btnLessons).setOnClickListener {
        AnalyticsUtils.initAnalyticsEventNoParam(
            requireContext(), "btn_GrammarLessonContent"
        )

        LessonsActivity.start(
            requireContext(),
            listQuizActivity.title_lessons,
            listQuizActivity.lessons,
            listQuizActivity.lessonsEn
        )
      }
    }

    try {

      // This visibility was set by the type branch above, so progress is restored only for types
      // other than 2 and 3.
      if (requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).visibility == View.VISIBLE) {

        // setView(totalQuiz) runs on every fragment, before any saved data is applied.
        requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).setView(totalQuiz)

        // isOpenQuiz belongs to the host, so only the first fragment of a quiz reads from
        // preferences; later fragments use the host fields that the Next handler keeps updated.
        if (!listQuizActivity.isOpenQuiz) {
          listQuizActivity.isOpenQuiz = true
          // Restore the saved progress of lesson and mixed quizzes
          val dataProgressbarLesson =
              SharePreferencesManager.getInstance().getValue("dataProgressbarLesson")
          val dataProgressbarMixed = SharePreferencesManager.getInstance().getValue(
              "dataProgressbarMixed"
          )

          val progressbarLesson = SharePreferencesManager.getInstance().getValue(
              "progressbarLesson", 0
          )
          val progressbarMixed = SharePreferencesManager.getInstance().getValue(
              "progressbarMixed", 0
          )

          // The stored text is the Gson JSON written by the Next handler. If getDataProgressbar
          // returns null, the !! throws, the catch below ends the restore, and setData is skipped.
          if (!TextUtils.isEmpty(dataProgressbarLesson)) {
            listQuizActivity.dataProgressbarLesson =
                requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).getDataProgressbar(
                    dataProgressbarLesson!!
                )!!
          }

          if (!TextUtils.isEmpty(dataProgressbarMixed)) {
            listQuizActivity.dataProgressbarMixed = requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).getDataProgressbar(
                dataProgressbarMixed!!
            )!!
          }

          // A stored 0 counts as nothing saved and leaves the host value unchanged.
          if (progressbarLesson != 0) {
            listQuizActivity.progressbarLesson = progressbarLesson
          }

          if (progressbarMixed != 0) {
            listQuizActivity.progressbarMixed = progressbarMixed
          }
        }

        // The bar is filled only when lesson data exists; index pos - 1 tells it which slot is the
        // current question.
        if (listQuizActivity.dataProgressbarLesson.size > 0) {
          requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).setData(
              listQuizActivity.dataProgressbarLesson, listQuizActivity.dataProgressbarMixed,
              listQuizActivity.progressbarLesson, listQuizActivity.progressbarMixed, pos -1
          )
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // On the last question, Next reads FINISH; the host's onNextQuiz still handles the tap.
    if (pos == totalQuiz) {
      requireView().findViewById<TextView>(R.id.btnNext).text = "FINISH"
    }

    // getBookMarks() is 0 for a question that is not bookmarked; any other value shows the
    // bookmarked label and red background.
    if (itemQuiz!!.getBookMarks() == 0) {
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

    // INVISIBLE rather than GONE, so the bookmark button keeps its space in the layout for type 0.
    if (type == 0) {
      requireView().findViewById<TextView>(R.id.btnAddBookMark).visibility = View.INVISIBLE
    }

    // Only the fifth question can carry the native ad, and only when the host key is "on" and no
    // purchase is active. While the ad is shown it replaces the question: the scroll view goes
    // invisible and the host's ad view goes into the frame.
    if (listQuizActivity.activenAtiveAdsMidlleKey().equals("on")) {
      if (pos == 5) {

        // show native ad
        if (!listQuizActivity.isActivatePurchase()) {
          try {
            KeyApp.getInstance().screenAction = "ads_native"

            KeyApp.getInstance().eventClickNativeAds = "click_ExerciseNativeAds"

            if (listQuizActivity.ad_native_view != null) {
              requireView().findViewById<NestedScrollView>(R.id.scrollView).visibility = View.INVISIBLE
              requireView().findViewById<FrameLayout>(R.id.viewNative).visibility = View.VISIBLE

              // The ad view belongs to the host, so onDestroy of the position-5 fragment detaches
              // it again; a View with a parent cannot be added to another container.
              requireView().findViewById<FrameLayout>(R.id.viewNative).addView(
                  listQuizActivity.ad_native_view
              )
            } else {
              requireView().findViewById<FrameLayout>(R.id.viewNative).visibility = View.GONE
            }
              // Next is enabled here, ad or not, so the user can leave the ad screen without
              // answering first.
              requireView().findViewById<TextView>(R.id.btnNext).isEnabled = true
              requireView().findViewById<TextView>(R.id.btnNext).setBackgroundResource(R.drawable.selector_green2_rd500)
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  fun initButton() {

    requireView().findViewById<TextView>(R.id.btnExplanation).setOnClickListener {
      AnalyticsUtils.initAnalyticsEventNoParam(
          requireContext(), "btn_Explanation_Show"
      )

      btnExplanationClick()
    }

    requireView().findViewById<ImageView>(R.id.btnSendReport).setOnClickListener {
      AnalyticsUtils.initAnalyticsEventNoParam(
          requireContext(), "btn_Question_Report"
      )

      sendFeedBack()
    }

    requireView().findViewById<TextView>(R.id.btnNext).setOnClickListener {

      AnalyticsUtils.initAnalyticsEventNoParam(
          requireContext(), "btn_Question_Next"
      )

      // Next is disabled at once so repeated taps cannot skip questions; onSelectAnswer or the ad
      // path above enables it again.
      requireView().findViewById<TextView>(R.id.btnNext).isEnabled = false

      try {

        // The order of the two blocks matters. When the ad is showing, the scroll view is
        // invisible, so this block does not advance; the block below then reveals the question and
        // leaves Next disabled until an answer is picked. If the blocks were swapped, one tap
        // would both close the ad and skip the question.
        if (requireView().findViewById<NestedScrollView>(R.id.scrollView).visibility == View.VISIBLE) {
          btn_type = 0
          if (itemQuiz!!.getExerciseExplanation().isEmpty() && itemQuiz!!.getExerciseExplanationEnglish().isEmpty()) {
            requireView().findViewById<TextView>(R.id.btnExplanation).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnSendReport).visibility = View.VISIBLE
          }

          listQuizActivity.onNextQuiz()
        }

        if (requireView().findViewById<FrameLayout>(R.id.viewNative).visibility == View.VISIBLE) {

          requireView().findViewById<FrameLayout>(R.id.viewNative).visibility = View.GONE
          requireView().findViewById<NestedScrollView>(R.id.scrollView).visibility =
              View.VISIBLE

          requireView().findViewById<TextView>(R.id.btnNext)
              .setBackgroundResource(R.drawable.shape_brown_rd500)
          AnalyticsUtils.initAnalyticsEventNoParam(
              requireContext(),
              "btn_ExerciseNativeAds_Next"
          )
        }


        // After the last question the result screen has already cleared the progress, so the
        // finished bar is not written back.
        if (requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).visibility == View.VISIBLE && pos < totalQuiz) {
          // Before moving on, the bar's lists and progress are copied to the host for the next
          // fragment and saved to preferences for the next quiz. Each stored progress value is the
          // sum of the bar's own progress field and the inner bar's progress.
          listQuizActivity.dataProgressbarLesson =
              requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).item
          listQuizActivity.dataProgressbarMixed = requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).itemMixed
          listQuizActivity.progressbarLesson = requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).progressBar!!.progress + requireView().findViewById<ProgressbarAnswer>(
              R.id.progressbarAnswer
          ).progress
          listQuizActivity.progressbarMixed = requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).progressBar2!!.progress + requireView().findViewById<ProgressbarAnswer>(
              R.id.progressbarAnswer
          ).progress

          // Gson turns the bar's lists into JSON; the restore block in initView parses the same
          // keys back.
          SharePreferencesManager.getInstance().setValue(
              "dataProgressbarLesson", Gson().toJson(
              requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).item
          )
          )
          SharePreferencesManager.getInstance().setValue(
              "dataProgressbarMixed", Gson().toJson(
              requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).itemMixed
          )
          )

          SharePreferencesManager.getInstance().setValue(
              "progressbarLesson", listQuizActivity.progressbarLesson
          )

          SharePreferencesManager.getInstance().setValue(
              "progressbarMixed", listQuizActivity.progressbarMixed
          )
        }

      } catch (e: Exception) {
        e.printStackTrace()
        // Failures here are also sent to Crashlytics, because Next has already been disabled and
        // the user may be stuck.
        FirebaseCrashlytics.getInstance().recordException(e)
      }
    }

    requireView().findViewById<TextView>(R.id.btnAddBookMark).setOnClickListener {
      try {

        // Adding a bookmark is limited for users with no active purchase who already have 10 or
        // more bookmarks, unless checkTimePremium is true. With 9 bookmarks the add goes through;
        // with 10 the upgrade dialog opens and nothing is saved.
        if (itemQuiz!!.getBookMarks() == 0) {

          if (!listQuizActivity.isActivatePurchase() && (DatabaseAccess.getInstance().getCountBookmarks(
                  0
              ) >= 10)
          ) {

            if (!listQuizActivity.checkTimePremium()) {

              listQuizActivity.onDialogApp(
                  1, "Free User can have only up to 10\n bookmarks",
                  "Please upgrade for unlimited bookmarks, premium features and ad removal.", null
              )
            } else {
              AnalyticsUtils.initAnalyticsEventNoParam(
                  requireContext(),
                  "btn_Bookmarks_Add"
              )

              requireView().findViewById<TextView>(R.id.btnAddBookMark).text = requireContext().resources.getString(R.string.bookmarked)
              requireView().findViewById<TextView>(R.id.btnAddBookMark).background = ContextCompat.getDrawable(requireContext(), R.drawable.selector_red_rd500)

              // The database row is written first and then the in-memory flag is set to 1, so the
              // next tap on this question takes the remove branch.
              DatabaseAccess.getInstance().addBookMarkInQuestion(itemQuiz!!.getExerciseID(), itemQuiz!!.getTopicId(),0
              )
              itemQuiz!!.setBookMarks(1)
            }
          } else {
            AnalyticsUtils.initAnalyticsEventNoParam(
                requireContext(), "btn_Bookmarks_Add"
            )

            requireView().findViewById<TextView>(R.id.btnAddBookMark).text = requireContext().resources.getString(R.string.bookmarked)
            requireView().findViewById<TextView>(R.id.btnAddBookMark).background = ContextCompat.getDrawable(requireContext(), R.drawable.selector_red_rd500)

            DatabaseAccess.getInstance().addBookMarkInQuestion(
                itemQuiz!!.getExerciseID(), itemQuiz!!.getTopicId(),0
            )
            itemQuiz!!.setBookMarks(1)
          }
        } else {
          AnalyticsUtils.initAnalyticsEventNoParam(
              requireContext(), "btn_Bookmarks_Remove"
          )

          // Removing a bookmark has no limit check; the flag, label, background and database row
          // are all reset.
          itemQuiz!!.setBookMarks(0)
          requireView().findViewById<TextView>(R.id.btnAddBookMark).text = requireContext().resources.getString(R.string.add_bookmark)
          requireView().findViewById<TextView>(R.id.btnAddBookMark).background = ContextCompat.getDrawable(requireContext(), R.drawable.selector_green2_rd500)
          DatabaseAccess.getInstance().deleteBookMarkInQuestion(itemQuiz!!.getExerciseID(),0)
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    // The tab labels depend on the package name. One package hides the whole language switch row
    // and removes the explanation padding; three others give the two tabs their own labels.
    if (KeyApp.getInstance().PACKET_NAME.equals("com.obnelor.learnenglish")) {
      requireView().findViewById<LinearLayout>(R.id.linear).visibility = View.GONE
      requireView().findViewById<TextView>(R.id.tvExplanation).setPadding(
          0, 0, 0, 0
      )
    } else if (KeyApp.getInstance().PACKET_NAME.equals("com.obnelor.learnfrenchgrammar")) {
      requireView().findViewById<TextView>(R.id.tvDeutsch).text =
          requireContext().resources.getString(R.string.explanation_french)
      requireView().findViewById<TextView>(R.id.tvEnglish).text = "english"
    } else if (KeyApp.getInstance().PACKET_NAME.equals("com.learnspanish.android")) {
      requireView().findViewById<TextView>(R.id.tvEnglish).text = "english"
      requireView().findViewById<TextView>(R.id.tvDeutsch).text =
          requireContext().resources.getString(R.string.explanation_spanish)
    } else if (KeyApp.getInstance().PACKET_NAME.equals("com.obnelor.learnportuguese")) {
      requireView().findViewById<TextView>(R.id.tvEnglish).text = "English"
      requireView().findViewById<TextView>(R.id.tvDeutsch).text =
          requireContext().resources.getString(R.string.explanation_portuguese)
    }

    // Either tab re-renders the explanation. Stored texts contain literal backslash-n pairs, which
    // are turned into real line breaks before HTML rendering.
    requireView().findViewById<TextView>(R.id.tvDeutsch).setOnClickListener {

      AnalyticsUtils.initAnalyticsEventNoParam(
          requireContext(), "btn_Explanation_Switch"
      )

      requireView().findViewById<TextView>(R.id.tvDeutsch).setBackgroundResource(
          R.drawable.selector_green2_rd5
      )
      requireView().findViewById<TextView>(R.id.tvEnglish).setBackgroundResource(
          R.drawable.selector_grey_rd5
      )

      UtilString().setTextHtml(
          requireView().findViewById(R.id.tvExplanation),
          itemQuiz!!.getExerciseExplanation().replace("\\n", "\n"),
          listQuizActivity.activeTextHtmlKey()
      )

      btn_type = 0
    }

    requireView().findViewById<TextView>(R.id.tvEnglish).setOnClickListener {
      AnalyticsUtils.initAnalyticsEventNoParam(
          requireContext(), "btn_Explanation_Switch"
      )

      // When there is no English explanation, a fixed prompt asking for a report is shown instead,
      // and btn_type still becomes 1, so the next report goes out without the confirmation dialog.
      if (TextUtils.isEmpty(itemQuiz!!.getExerciseExplanationEnglish())) {
        requireView().findViewById<TextView>(R.id.tvExplanation).text =
            "Please tap the Report button on the top right to send us an email and we will provide you an explanation in English for this question"
      } else {
        UtilString().setTextHtml(
            requireView().findViewById(R.id.tvExplanation),
            itemQuiz!!.getExerciseExplanationEnglish()
                .replace("\\n", "\n"), listQuizActivity.activeTextHtmlKey()
        )
      }

      requireView().findViewById<TextView>(R.id.tvEnglish).setBackgroundResource(
          R.drawable.selector_green2_rd5
      )
      requireView().findViewById<TextView>(R.id.tvDeutsch).setBackgroundResource(
          R.drawable.selector_grey_rd5
      )

      btn_type = 1
    }
  }

  /**
   * The parameter pos is the chosen option and hides the field, so this.pos is the question
   * position. Options and getExerciseAnswer() are both 1-based: with answer 2 and option 3 chosen,
   * the adapter highlights index 1, the wrong count is updated, and the streak resets.
   */
  override fun onSelectAnswer(pos: Int) {
    try {
      answerAdapter.selectAnswer(itemQuiz!!.getExerciseAnswer() - 1)

      // The host is told the question index and the chosen option, whether or not the answer is
      // right.
      listQuizActivity.onAnswe(this.pos - 1, pos)

      requireView().findViewById<TextView>(R.id.btnExplanation).visibility = View.VISIBLE

      if (itemQuiz!!.getExerciseExplanation().isEmpty()) {
        requireView().findViewById<ImageView>(R.id.btnSendReport).visibility = View.VISIBLE
      }

      // Next is enabled and turns green only after an answer has been chosen.
      requireView().findViewById<TextView>(R.id.btnNext).isEnabled = true
      requireView().findViewById<TextView>(R.id.btnNext)
          .setBackgroundResource(R.drawable.selector_green2_rd500)

      // This local type hides the field of the same name and is true only for a correct answer;
      // the progress bar uses it to color this question's slot.
      var type = false
      if (pos != itemQuiz!!.getExerciseAnswer()) {
        DatabaseAccess.getInstance().updateWrongInQuestion(
            itemQuiz!!.getExerciseID(), itemQuiz!!.getTopicId()
        )

      } else {
        type = true
        listQuizActivity.answerCount++
      }

      if (requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).visibility == View.VISIBLE) {
        requireView().findViewById<ProgressbarAnswer>(R.id.progressbarAnswer).setPosAnswer((this.pos - 1), type)
      }

      // With the explanation setting on, answering opens an existing explanation as if its button
      // had been tapped; a missing one is requested only by the user.
      if (listQuizActivity.activeExplanation().equals("on") && itemQuiz!!.getExerciseExplanation().isNotEmpty()) {
        btnExplanationClick()
      }

      // The host's type 3 is checked here, not this fragment's type; a correct answer in that mode
      // removes the question from the wrong list.
      if (listQuizActivity.type == 3) {
        if (pos == itemQuiz!!.getExerciseAnswer()) {
          DatabaseAccess.getInstance().deleteWrongInQuestion(itemQuiz!!.getExerciseID())
        }
      }

      // Counts correct answers in a row; on the fifth one a dialog of kind 3 opens, and any wrong
      // answer resets the count to zero, with sound on or off.
      if (pos == itemQuiz!!.getExerciseAnswer()) {
        listQuizActivity.countAnswers5++

        if (listQuizActivity.countAnswers5 == 5) {
          listQuizActivity.onDialogApp(
              3, "", "", null
          )
        }
      } else {
        listQuizActivity.countAnswers5 = 0
      }

      // Sound plays unless the "sound" preference has been set to false.
      if (SharePreferencesManager.getInstance().getBoolean("sound", true)!!) {

        try {
          if (pos == itemQuiz!!.getExerciseAnswer()) {

            // create can return null, so start is guarded; the completion listener releases the
            // player.
            MediaPlayer.create(context, R.raw.correct).also {
              it?.start()
            }?.setOnCompletionListener(ReleasePlayerOnCompletion)
          } else {
            // playing sound

            MediaPlayer.create(context, R.raw.wrong).also {
              it?.start()
            }?.setOnCompletionListener(ReleasePlayerOnCompletion)
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      AnalyticsUtils.initAnalyticsEventNoParam(
          requireContext(), "btn_Answer_Select"
      )
    } catch (e: Exception) {
      FirebaseCrashlytics.getInstance().recordException(e)
      e.printStackTrace()
    }
  }

  @SuppressLint("SetTextI18n")
  private fun sendFeedBack() {
    try {
      // The options are built into text for the report, and each longer version replaces the
      // shorter one. Option 4 always adds a C line as well, even when option 3 is empty.
      var mess = "A - ${itemQuiz!!.getExerciseOption1()}\nB - ${itemQuiz!!.getExerciseOption2()}\n"

      if (itemQuiz!!.getExerciseOption3().isNotEmpty()) {
        mess =
            "A - ${itemQuiz!!.getExerciseOption1()}\nB - ${itemQuiz!!.getExerciseOption2()}\nC - ${itemQuiz!!.getExerciseOption3()}\n"
      }

      if (itemQuiz!!.getExerciseOption4().isNotEmpty()) {
        mess =
            "A - ${itemQuiz!!.getExerciseOption1()}\nB - ${itemQuiz!!.getExerciseOption2()}\nC - ${itemQuiz!!.getExerciseOption3()}\nD - ${itemQuiz!!.getExerciseOption4()}\n"
      }

      // Answer numbers 1 to 4 become letters A to D; any other value stays as its number, so 0 is
      // reported as "0".
      var myAswser = itemQuiz!!.getNumberAnswer().toString()

      when (itemQuiz!!.getNumberAnswer()) {
        1 -> {
          myAswser = "A"
        }

        2 -> {
          myAswser = "B"
        }

        3 -> {
          myAswser = "C"
        }

        4 -> {
          myAswser = "D"
        }
      }

      // The report body is the question, the option lines and the chosen letter, such as "...\nA -
      // x\nB - y\nMy Answer: B".
      val content = "${itemQuiz!!.getExerciseQuestion()}\n${mess}My Answer: $myAswser"
      var subject = "[ERROR]"

      val isExperiation_english_rong = (itemQuiz!!.getExerciseExplanationEnglish().isEmpty())
      val isExperiation_rong = (itemQuiz!!.getExerciseExplanation().isEmpty())

      // The confirmation dialog is shown when there is an explanation to show; the report goes
      // straight out tagged [EXPLANATION] when English is selected and has none, or when both
      // texts are empty. subject is read inside the callback only when onSend runs, so it is still
      // "[ERROR]" on that path.
      if (!((btn_type == 1 && isExperiation_english_rong) || (isExperiation_rong && isExperiation_english_rong))) {

        showNoticeConfirmSendFeedback(object : CallBackNoticeConfirmSendFeedback {
          override fun onSend() {
            (activity as BaseActivity).onSendFeedback("", "", subject, content, "explanation", "")
          }
        }

        )
      } else {
        subject = "[EXPLANATION]"
        (activity as BaseActivity).onSendFeedback("", "", subject, content, "explanation", "")
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * With an explanation, the button hides itself and the panel toggles; without one, the tap
   * becomes a report request.
   */
  private fun btnExplanationClick() {
    if (itemQuiz!!.getExerciseExplanation().isNotEmpty()) {
      requireView().findViewById<TextView>(R.id.btnExplanation).visibility = View.GONE
      setExplanation()
    } else {
      AnalyticsUtils.initAnalyticsEventNoParam(
          requireContext(), "btn_Explanation_Request"
      )

      sendFeedBack()
    }
  }

  /**
   * Showing the panel also reveals the report button. The scroll is posted so it runs after the
   * next layout pass, when the panel's height is known and FOCUS_DOWN can reach it.
   */
  private fun setExplanation() {
    try {
      if (isShowExplanation) {
        requireView().findViewById<ConstraintLayout>(R.id.view_explanation).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.btnSendReport).visibility = View.GONE
      } else {
        if (itemQuiz!!.getExerciseExplanation().isNotEmpty()) {
          requireView().findViewById<ConstraintLayout>(R.id.view_explanation).visibility = View.VISIBLE
        }

        requireView().findViewById<ImageView>(R.id.btnSendReport).visibility = View.VISIBLE

        requireView().findViewById<NestedScrollView>(R.id.scrollView).post(object : Runnable {
          override fun run() {
            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                .fullScroll(View.FOCUS_DOWN)
          }
        })
      }

      isShowExplanation = !isShowExplanation
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Options 3 and 4 are added only when they are not empty, so the adapter gets two to four rows
   * in the stored order.
   */
  @SuppressLint("SetTextI18n")
  private fun convertQuiz() {

    val data: ArrayList<String> = ArrayList()
    data.add(itemQuiz!!.getExerciseOption1())
    data.add(itemQuiz!!.getExerciseOption2())

    if (itemQuiz!!.getExerciseOption3().isNotEmpty()) {
      data.add(itemQuiz!!.getExerciseOption3())
    }

    if (itemQuiz!!.getExerciseOption4().isNotEmpty()) {
      data.add(itemQuiz!!.getExerciseOption4())
    }

    answerAdapter.loadData(data)

    // The explanation text is set here once, so the panel starts in the first tab's language until
    // a tab is tapped.
    UtilString().setTextHtml(
        requireView().findViewById(R.id.tvExplanation), itemQuiz!!.getExerciseExplanation()
        .replace("\\n", "\n"), listQuizActivity.activeTextHtmlKey()
    )

    requireView().findViewById<TextView>(R.id.tvQuizContent)
        .setTextColor(listQuizActivity.textColorApp())

    UtilString().setTextHtml(
        requireView().findViewById(R.id.tvQuizContent),
        itemQuiz!!.getExerciseQuestion(), listQuizActivity.activeTextHtmlKey()
    )

    UtilString().setTextHtml(
        requireView().findViewById(R.id.tvQuiz),
        itemQuiz!!.getExerciseTask().replace("\\n", "\n"),
        listQuizActivity.activeTextHtmlKey()
    )

    requireView().findViewById<TextView>(R.id.tvQuiz).setTextColor(listQuizActivity.textColorApp())
  }

  /**
   * The HTML is rendered to styled text and then reduced to plain text, which drops tags and
   * formatting.
   */
  fun htmlToString(htmlText: String): String {
    return Html.fromHtml(htmlText).toString()
  }

  @SuppressLint("UseCompatLoadingForDrawables")
  private fun showNoticeConfirmSendFeedback(callBackNoticeConfirmSendFeedback: CallBackNoticeConfirmSendFeedback) {

    AnalyticsUtils.initAnalyticsEventNoParam(
        requireContext(), "popup_ReportQuestionConfirmation"
    )

    // The dialog cannot be cancelled, so only Close or Send dismisses it; Send runs the callback
    // before dismissing.
    val dialog = Dialog(requireContext())
    dialog.setCancelable(false)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.view_confirm_send_feedback)
    val btnCancie = dialog.findViewById<TextView>(R.id.btnClose)
    val BtnSend = dialog.findViewById<TextView>(R.id.btnSend)

    val tvTitleExplanation = dialog.findViewById<TextView>(R.id.tvTitleExplanation)
    val tvContenExplanation = dialog.findViewById<TextView>(R.id.tvContenExplanation)

    val tvTitleExplanationEn = dialog.findViewById<TextView>(R.id.tvTitleExplanationEn)
    val tvContenExplanationEn = dialog.findViewById<TextView>(R.id.tvContenExplanationEn)

    // The title copies the current label of the tvDeutsch tab, so it follows the package-specific
    // relabeling done in initButton.
    tvTitleExplanation.text =
        requireView().findViewById<TextView>(R.id.tvDeutsch).text.toString() + ":"

    val exerciseExplanation = itemQuiz!!.getExerciseExplanation().replace("\\n", "\n")
    val exerciseExplanationEn =
        itemQuiz!!.getExerciseExplanationEnglish().replace("\\n", "\n")

    // For the same package that hides the language switch, only the first explanation is shown,
    // with no title.
    if (KeyApp.getInstance().PACKET_NAME.equals("com.obnelor.learnenglish")) {

      tvContenExplanationEn.visibility = View.GONE
      tvTitleExplanationEn.visibility = View.GONE
      tvTitleExplanation.visibility = View.GONE

      UtilString().setTextHtml(
          tvContenExplanation, exerciseExplanation, listQuizActivity.activeTextHtmlKey()
      )
    } else {

      UtilString().setTextHtml(
          tvContenExplanation, exerciseExplanation, listQuizActivity.activeTextHtmlKey()
      )

      UtilString().setTextHtml(
          tvContenExplanationEn, exerciseExplanationEn, listQuizActivity.activeTextHtmlKey()
      )
    }

    btnCancie.setOnClickListener {
      AnalyticsUtils.initAnalyticsEventNoParam(
          requireContext(), "btn_ReportQuestion_No"
      )

      dialog.dismiss()
    }

    BtnSend.setOnClickListener {
      AnalyticsUtils.initAnalyticsEventNoParam(
          requireContext(), "btn_ReportQuestion_Yes"
      )

      callBackNoticeConfirmSendFeedback.onSend()
      dialog.dismiss()
    }

    // The dialog takes 60% of the screen width on screens over 7 inches and 80% on others; a 1080
    // px wide phone gets 864 px.
    val width: Int = if (listQuizActivity.getScreenSizeInches(listQuizActivity) > 7) {
      (resources.displayMetrics.widthPixels * 0.60).roundToInt()
    } else {
      (resources.displayMetrics.widthPixels * 0.80).roundToInt()
    }

    dialog.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    // A transparent window background lets the layout's own shape and corners show instead of the
    // default dialog frame.
    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()
  }

  override fun onDestroy() {
    super.onDestroy()

    try {
      // Only the position-5 fragment can have attached an ad view. Both ad views are detached from
      // their parents so they can be added again later; a view without a parent makes the cast
      // throw, and the catch absorbs it.
      if (this.pos == 5) {
        if (AdManager.getInstance().adNativeView != null) {
          (AdManager.getInstance()
              .adNativeView!!.getParent() as ViewManager).removeView(
              AdManager.getInstance().adNativeView
          )
        }

        if (listQuizActivity.ad_native_view != null) {
          (listQuizActivity.ad_native_view!!.getParent() as ViewManager).removeView(
              listQuizActivity.ad_native_view
          )
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    System.gc()
  }

  /**
   * Lets sendFeedBack delay sending until the user confirms in showNoticeConfirmSendFeedback.
   */
  interface CallBackNoticeConfirmSendFeedback {
    fun onSend()
  }

  companion object {
    /**
     * The four values go into the arguments bundle, so onCreate can read them back even when the
     * system recreates the fragment.
     */
    fun newInstance(itemQuiz: Question, pos: Int, totalQuiz: Int, type: Int): QuizFragment {
      val fragment = QuizFragment()
      val bundle = Bundle()
      bundle.putParcelable("itemQuiz", itemQuiz)
      bundle.putInt("pos", pos)
      bundle.putInt("totalQuiz", totalQuiz)
      bundle.putInt("type", type)
      fragment.arguments = bundle
      return fragment
    }
  }
}
