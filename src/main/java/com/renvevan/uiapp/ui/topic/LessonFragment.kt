/*
 * Shows the lessons of one topic as a list or a three-column grid, loading the topic and its
 * lessons from the database by the topic id passed in the arguments. onCreate reads the arguments,
 * the topic and its name, and onViewCreated then builds the list. That step can add an entry for
 * the topic's grammar text and, when type is 1, start the exercise for the requested lesson at
 * once. Row clicks start an exercise through ExerciseModel, while the grammar entry hands a
 * ViewLessonsGrammarFragment to the host activity. The topic and lesson list are put on the
 * AppLayer singleton before an exercise starts and cleared in onDestroy.
 */
package com.renvevan.uiapp.ui.topic

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Lesson
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.base.ICallBackDismissDialog
import com.renvevan.uiapp.ui.lessons_html.LessonGrammarListener
import com.renvevan.uiapp.ui.lessons_html.ViewLessonsGrammarFragment
import com.renvevan.uiapp.ui.list_quiz.ExerciseModel
import com.renvevan.uiapp.ui.topic.adapter.LessonAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.activeListLesson
import com.renvevan.uiapp.utils.ext.isActivatePurchase
import com.renvevan.uiapp.utils.ext.onNotifiEmpty
import com.renvevan.uiapp.utils.ext.resultCode
import org.greenrobot.eventbus.EventBus

class LessonFragment : Fragment(), LessonAdapter.TopickAdapterListioner {

    var listener: LessonGrammarListener? = null
    var topic = 0
    var liesson_id = 0
    var type: Int = 0
    var itemsTopic: Topics? = null
    var title = ""
    lateinit var itemsQuiz: ArrayList<Lesson>
    var lessonAdapter: LessonAdapter? = null

    companion object {
        /**
         * Stores the three values under the keys that onCreate reads back, each with a default of
         * 0.
         */
        fun switch_(topic: Int, liesson_id: Int, type: Int): LessonFragment {
            val fragment = LessonFragment()

            val args = Bundle()
            args.putInt("topic", topic)
            args.putInt("liesson_id", liesson_id)
            args.putInt("type", type)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsUtils.initCrashlytics(requireContext())
        // Errors are only printed, so fields not reached keep their defaults, such as an empty
        // title and a null itemsTopic.
        try {
            SharePreferencesManager.getInstance().setValue("SkipLessonFragment", true)
            AdManager.getInstance().createInterstitialAd(requireContext())
            topic = requireArguments().getInt("topic", 0)
            liesson_id = requireArguments().getInt("liesson_id", 0)
            type = requireArguments().getInt("type", 0)
            itemsTopic = DatabaseAccess.getInstance().getTopicsByIdQuestion(topic.toString());
            title = itemsTopic!!.topicName
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement LessonGrammarListener for the grammar entry to work, since
        // listener stays null otherwise.
        if (context is LessonGrammarListener)
            listener = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_lesson, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Failures while building the list are reported to Crashlytics instead of ending the app.
        try {
            initView()
        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun initView() {
        itemsQuiz = DatabaseAccess.getInstance().getLessonByTopic(topic)
        // With no lessons, a notice is shown, and dismissing it pops this fragment off the back
        // stack; the early return skips the adapter.
        if (itemsQuiz.isEmpty()) {
            requireContext().onNotifiEmpty(
                null,
                "List of updated lessons\nplease come back later ",
                false,
                object : ICallBackDismissDialog {
                    override fun onDismiss() {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                })
            return
        }
        // A topic with grammar text gets an extra entry at the top that opens the lesson text
        val isLesson = if (!TextUtils.isEmpty(itemsTopic!!.lessons)) {
            // The added entry has lesson id 0 and shifts every real lesson down one index, so a
            // topic with 5 lessons shows 6 rows.
            itemsQuiz.add(0, Lesson(0, title, "", "", 0, 0))
            true
        } else {
            false
        }
        // Type 1 opens one lesson directly. The loop keeps the index of the last lesson whose id
        // matches, counting the grammar entry. For example, with a grammar entry and lessons 7 and
        // 9, liesson_id 9 gives position 2, and no match leaves 0.
        if (type == 1) {
            AppLayer.getInstance().itemsTopic = itemsTopic
            AppLayer.getInstance().itemsLesson = itemsQuiz
            var lesson: Lesson? =
                DatabaseAccess.getInstance().getLessonByIdLesson(liesson_id)
            var itemPosiecon = 0
            for (items in itemsQuiz){
                if(items.lessonID == liesson_id)
                    itemPosiecon = itemsQuiz.indexOf(items)
            }
            ExerciseModel.initializeInstance(
                requireContext(),
                lesson!!.lessonID,
                1,
                true,
                itemPosiecon
            )
        }
        // Active users get a one-column list, and everyone else a three-column grid.
        val isUserActiveLesson = activeListLesson()
        requireView().findViewById<RecyclerView>(R.id.rvTopick).layoutManager =
            if (isUserActiveLesson) LinearLayoutManager(requireContext()) else GridLayoutManager(
                requireContext(),
                3
            )

        // The adapter is kept in a field, so a view rebuilt from the back stack reuses the same
        // instance.
        if (lessonAdapter == null) {
            lessonAdapter = LessonAdapter(requireContext(), isLesson, isUserActiveLesson, this)
        }
        requireView().findViewById<RecyclerView>(R.id.rvTopick).adapter = lessonAdapter
        // Answer counts are looked up per lesson only while the isLessonByTopicCrash preference is
        // false. Otherwise numberAnswer keeps whatever getLessonByTopic set.
        if (!SharePreferencesManager.getInstance().getValueBool("isLessonByTopicCrash")) {
            for (item in itemsQuiz) {
                item.numberAnswer = DatabaseAccess.getInstance().getNumberAnswerLessonId(item.lessonID)
            }
        }
        lessonAdapter!!.setData(itemsQuiz)
    }

    override fun onResume() {
        super.onResume()
        // The title goes out as a plain string event with the prefix "title_not_home: ".
        EventBus.getDefault().post("title_not_home: $title")
        try {
            // The interstitial needs a loaded ad, resultCode 2 and no active purchase. resultCode
            // is reset first, so one such result shows at most one ad.
            if (AdManager.getInstance().mInterstitialAd != null && resultCode == 2 && !isActivatePurchase()) {
                resultCode = 0
                AdManager.getInstance().showInterstitial(requireActivity(), null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the adapter's native ads and clears the shared topic and lesson list, then requests
     * a new native ad.
     */
    override fun onDestroy() {
        super.onDestroy()
        listener = null
        if (lessonAdapter != null)
            lessonAdapter?.removerListNativeAds()
        AppLayer.getInstance().itemsTopic = null
        AppLayer.getInstance().itemsLesson = null
        AdManager.getInstance().createNativeAd(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onCreate does not run again when the view is rebuilt from the back stack, so clearing
        // type here keeps the direct lesson launch in initView from repeating.
        type = 0
    }

    override fun onClick(lesson: Lesson, position: Int) {
        Log.e("onClick",position.toString())
        AppLayer.getInstance().itemsTopic = itemsTopic
        AppLayer.getInstance().itemsLesson = itemsQuiz
        // The position counts the grammar entry, matching the indexes of the itemsQuiz list
        // published on AppLayer.
        ExerciseModel.initializeInstance(requireContext(), lesson.lessonID, 1, false, position)
    }

    override fun onClickLesson() {
        listener!!.onViewLessonsGrammarFragment(
            ViewLessonsGrammarFragment.switch_(
                itemsTopic!!.lessons,
                itemsTopic!!.lessonsEn,
                itemsTopic!!.topicName
            )
        )
    }
}
