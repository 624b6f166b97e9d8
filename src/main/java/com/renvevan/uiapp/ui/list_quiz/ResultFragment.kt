/*
 * Shows the score for a finished quiz inside ListQuizActivity and drives what the user can do
 * next. newInstance packs the questions and ids into arguments, and onCreate reads them back.
 * onViewCreated counts correct answers, shows the percentage, stores the count in the database by
 * type, wires the buttons and registers with EventBus. For a lesson scored at 80% or more,
 * checkView may open a ComplimentFragment one second later. When that dialog posts
 * "ComplimentFragmentDismiss", eventBusPush hands the count to showDialogRate, which may ask the
 * activity to prompt for a rating.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renvevan.uiapp.R
import com.renvevan.uiapp.custom.Mylog
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Lesson
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.ui.expuser.ComplimentFragment
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResultFragment : Fragment() {

    /**
     * Host activity cast in onCreate; the buttons change its position, flags and answers directly,
     * so this fragment only works inside a ListQuizActivity.
     */
    lateinit var listQuizActivity: ListQuizActivity
    /**
     * Answered questions from the arguments; a question counts as correct when its exerciseAnswer
     * equals its numberAnswer.
     */
    lateinit var itemsQuiz: ArrayList<Question>
    lateinit var commendFragment: ComplimentFragment
    var level: String = ""
    /**
     * Set in onViewCreated and read again by eventBusPush when the compliment dialog closes, so it
     * must hold this result's count.
     */
    var countAnswer = 0
    /**
     * Whole-number score, cut down rather than rounded; 80 is the pass line used for the analytics
     * events and in checkView.
     */
    var percent = 0
    var position = 0

    var idMixed = 0
    var idLesson = 0
    /**
     * 0 stores the count against idMixed and 1 against idLesson; only 1 can lead to the compliment
     * dialog or the tvContent hint.
     */
    var type = 0
    /**
     * When true, onViewCreated calls checkView() after the score is known.
     */
    var checkView: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsUtils.initCrashlytics(context!!)
        // Throws ClassCastException if a different activity hosts this fragment.
        listQuizActivity = activity as ListQuizActivity
        if (arguments != null) {
            // These keys must match the ones newInstance writes; the !! on level throws if that
            // key is absent.
            itemsQuiz = requireArguments().getParcelableArrayList<Question>("itemsQuiz") as ArrayList<Question>
            level = requireArguments().getString("level")!!
            idMixed = requireArguments().getInt("idMixed")
            idLesson = requireArguments().getInt("idLesson")
            type = requireArguments().getInt("type")
            checkView = requireArguments().getBoolean("checkView")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
      return inflater.inflate(R.layout.fragment_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            requireView().findViewById<TextView>(R.id.btnCheckAnswers).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AnalyticsUtils.initAnalyticsEventNoParam(context!!, "btn_CheckYourAnswer")
                    // The activity handles answer review.
                    listQuizActivity.onCheckAnswer()
                }
            })
            requireView().findViewById<TextView>(R.id.btnMoreExercies).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AnalyticsUtils.initAnalyticsEventNoParam(context!!, "btn_MoreExercises")
                    // Clears the activity's quiz state and stores zero as the last question for
                    // this set, using the activity's ids and type, before closing the activity.
                    listQuizActivity.isStartQuiz = false
                    listQuizActivity.resetDataProgressbarAnswer()
                    DatabaseAccess.getInstance().updateLastQuestion(
                        listQuizActivity.idMixed,
                        listQuizActivity.idLesson,
                        0, listQuizActivity.type, 0
                    )
                    activity!!.finish()
                }
            })
            requireView().findViewById<TextView>(R.id.btnTest).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AnalyticsUtils.initAnalyticsEventNoParam(context!!, "btn_TakeTheTestAgain")
                    // false here, while Previous and Next pass true after moving position.
                    listQuizActivity.resetAnswer(false)
                }
            })
            // Reset first so that a second call to onViewCreated does not add to an old total.
            countAnswer = 0
            for (item in itemsQuiz) if (item.exerciseAnswer == item.numberAnswer) countAnswer++
            countAnswer = countAnswer + listQuizActivity.lastAnswer
            // Example: 7 of 9 gives 77.7, stored as 77, which is below 80; 8 of 10 gives exactly
            // 80 and passes. An empty list gives 0/0f, which is NaN and becomes 0.
            percent = (countAnswer / itemsQuiz.size.toFloat() * 100).toInt()
            requireView().findViewById<TextView>(R.id.textView5).text = "$percent %"
            requireView().findViewById<TextView>(R.id.tvCorrect).text = "Correct : $countAnswer"
            requireView().findViewById<TextView>(R.id.textView7).text =
                "Incorrect : " + (itemsQuiz.size - countAnswer)
            if (percent >= 80) AnalyticsUtils.initAnalyticsEventNoParam(context!!, "execise_pass>=80") else AnalyticsUtils.initAnalyticsEventNoParam(
                context!!,
                "execise_pass<80"
            )
            // Hidden by default; checkView is the only place that can show it again, and only for
            // a failed lesson.
            requireView().findViewById<TextView>(R.id.tvContent).visibility = View.GONE
            // Runs after percent is set, because checkView decides everything from it.
            if (checkView) {
                checkView()
            }
            setPosLesson()

            // Types other than 0 and 1 write no count.
            if (type == 0) {
                DatabaseAccess.getInstance()
                    .inserAnswerMixed(idMixed, countAnswer)
            } else if (type == 1) {

                DatabaseAccess.getInstance()
                    .inserAnswerLesson(idLesson, countAnswer)
            }

            //eventbus
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Exception) {
            // The first exception ends the rest of the setup, so later steps such as the database
            // write and registration are skipped.
            Mylog.log("onCheckAnswer", e.message)
            e.printStackTrace()
        }
    }

    private fun setPosLesson() {
        try {


            // A mixed set moves through the level's mixed sets, a lesson through its topic's lessons.
            val items: List<Any> = if (listQuizActivity.type == 0) KeyApp.getInstance().itemMixed else KeyApp.getInstance().itemsLesson
            // Uses the activity's type and position, not this fragment's type argument.
            Log.e("position", " " + items.size)
            // The first item that is not the grammar-lesson row (lessonID 0) and size - 1 are the
            // ends, so the Previous and Next buttons are hidden at those ends.
            if (listQuizActivity.position == items.indexOfFirst { it !is Lesson || it.lessonID != 0 }) requireView().findViewById<RelativeLayout>(R.id.viewBtnPrevious).visibility =
                View.GONE
            // The Next button is hidden at the last index; position moves by one per press, so the
            // bounds checked here are the only stops.
            if (listQuizActivity.position == items.size - 1) {
                requireView().findViewById<RelativeLayout>(R.id.viewBtnNext).visibility = View.GONE
            }
            // Types 2 and 3 have no neighbouring set, so both navigation buttons are hidden
            // whatever the position.
            if (listQuizActivity.type == 2 || listQuizActivity.type == 3) {
                requireView().findViewById<RelativeLayout>(R.id.viewBtnPrevious).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.viewBtnNext).visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.btnPrevious)
                .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listQuizActivity.position = listQuizActivity.position - 1
                    // Resets the quiz using the activity's updated position.
                    listQuizActivity.resetAnswer(true)
                }
            })
            requireView().findViewById<TextView>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listQuizActivity.position = listQuizActivity.position + 1
                    listQuizActivity.resetAnswer(true)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Chooses between the compliment dialog and the tvContent hint. Only type 1 uses either: at
     * 80% or more, tvContent is hidden and the dialog may open; below 80%, tvContent is shown in
     * the app text colour.
     */
    fun checkView() {
        try {
            if (percent >= 80 && type == 1) {
                // The flag lives on the activity, so the dialog is considered at most once while
                // the activity lives, even across retakes.
                if (!listQuizActivity.isShowComplimentFragment) {
                    listQuizActivity.isShowComplimentFragment = true
                    val isCheckIdLessonRightAnswer: Boolean =
                        DatabaseAccess.getInstance().isCheckIdRightAnswer(idLesson, idMixed, type)

                    val isCheckShowAds: Boolean =
                        DatabaseAccess.getInstance().isCheckShowAds(idLesson, idMixed, type)



                    // The dialog opens when the database says this set has not yet been answered
                    // right, or when isCheckShowAds is true.
                    if (!isCheckIdLessonRightAnswer || isCheckShowAds) {
                        // Show the compliment dialog once, after one second
                        val timer = Timer()
                        // Runs on the timer's own thread after a 1000 ms delay. The task cancels
                        // the timer as its first step, so the fixed-rate repeat never fires a
                        // second time.
                        timer.scheduleAtFixedRate(object : TimerTask() {
                            override fun run() {
                                timer.cancel()
                                try {
                                    commendFragment = ComplimentFragment()
                                    commendFragment.type = type
                                    commendFragment.isCheckIdLessonRightAnswer =
                                        isCheckIdLessonRightAnswer
                                    commendFragment.idMixed = idMixed
                                    commendFragment.idLesson = idLesson
                                    commendFragment.listQuizActivity = listQuizActivity
                                    commendFragment.show(
                                        listQuizActivity.getSupportFragmentManager(),
                                        "commendFragment"
                                    )
                                } catch (ignored: Exception) {
                                }
                            }
                        }, 1000, 1000)
                    }
                }
                requireView().findViewById<TextView>(R.id.tvContent).visibility = View.GONE
                AnalyticsUtils.initAnalyticsEventNoParam(context!!, "log_ExerciseResult_Good")
            } else if (percent < 80 && type == 1) {
                AnalyticsUtils.initAnalyticsEventNoParam(context!!, "log_ExerciseResult_Bad");
                requireView().findViewById<TextView>(R.id.tvContent).setTextColor(listQuizActivity.textColorApp())
                requireView().findViewById<TextView>(R.id.tvContent).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvContent).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.setCurrentScreen(context!!,"Exercise Result")
        AnalyticsUtils.initAnalyticsEventNoParam(context!!,"screen_ExerciseResult")
    }

    /**
     * Runs on the main thread for every String posted to the default bus. Only the dismiss message
     * from the compliment dialog starts the rating check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusPush(conten: String) {
        if (conten.equals("ComplimentFragmentDismiss")) {
            showDialogRate(countAnswer)
        }
    }

    /**
     * Stores a count of qualifying results under "right_answer". A result qualifies only when
     * progress is at least 6 and "show_rating_app" is still at its default of 2. A stored 0 or a
     * value of 600 or more triggers onRating and restarts the count. Example: on the first use it
     * reads 0, prompts, and stores 1. Later results store 2 and up; the one that reads 600 prompts
     * again. That gives one prompt per 600 qualifying results.
     */
    private fun showDialogRate(progress: Int) {
        var right = SharePreferencesManager.getInstance(

            ).getValue(
            "right_answer",
            0

        )
        val showRating = SharePreferencesManager.getInstance(

            ).getValue(
            "show_rating_app",
            2
        )

        if (progress >= 6 && showRating == 2) {
            if (right >= 600 || right == 0) {
                SharePreferencesManager.getInstance(

                    ).setValue(
                    "right_answer", 0

                )
                right = 0
                listQuizActivity.onRating()
            }
            // After a prompt the count starts again from the reset, so the stored value is 1.
            right++
            SharePreferencesManager.getInstance().setValue(
                "right_answer", right
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Matches the registration in onViewCreated; the try absorbs the case where
            // onViewCreated ended before registering.
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Builds the only argument bundle that onCreate reads; every key below is read back there
         * under the same name.
         */
        fun newInstance(
            itemsQuiz: ArrayList<Question>, level: String,
            idMixed: Int, idLesson: Int, type: Int, checkView: Boolean,
        ): ResultFragment {
            val fragment = ResultFragment()
            val args = Bundle()
            args.putParcelableArrayList("itemsQuiz", itemsQuiz)
            args.putString("level", level)
            args.putInt("idMixed", idMixed)
            args.putInt("idLesson", idLesson)
            args.putInt("type", type)
            args.putBoolean("checkView", checkView)
            fragment.arguments = args
            return fragment
        }
    }
}
