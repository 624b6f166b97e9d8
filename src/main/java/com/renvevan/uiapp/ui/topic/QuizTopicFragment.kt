/*
 * Shows the host TopicActivity's topics in a RecyclerView and opens a quiz screen when a topic or
 * the mixed option is tapped. onCreate restores level and title and caches the host, which must be
 * a TopicActivity. onViewCreated then builds the adapter from the host's itemsTopics. The adapter
 * calls back into this fragment, which passes level and title to the started activity.
 */
package com.renvevan.uiapp.ui.topic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.custom.Mylog
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.ui.topic.adapter.TopickPakageAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils

/**
 * Passes itself to the adapter as the listener, so list taps end up in onClickTopic or
 * onClickMixed.
 */
class QuizTopicFragment() : Fragment(), TopickPakageAdapter.TopickPakageAdapterListioner {
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var topicActivity: TopicActivity
    lateinit var topickPakageAdapter: TopickPakageAdapter
    var title: String = ""
    var level: Int = 0

    /**
     * Level and title also go into the arguments Bundle, so a fragment recreated by the system
     * through the empty constructor gets them back in onCreate.
     */
    constructor(level: Int, title: String) : this() {
        this.level = level
        this.title = title
        arguments = Bundle().apply { putInt("level", level); putString("title", title) }
    }

    override fun onClickMixed() {
        QuizMixedActivity.start(context!!, title, 0, level, 0)
    }

    override fun onClickTopic(item: Topics) {
        QuizPackageActivity.start(
            context!!, level, title, item.topicID,
            item.topicName, 0, 0
        )
        // After starting the package quiz, the host is told which topic was chosen, keyed by its
        // name.
        topicActivity.setPage(item.topicName)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle values replace any set by the constructor; missing keys give level 0 and an empty
        // title.
        arguments?.apply { level = getInt("level", 0); title = getString("title", "") }
        // Throws ClassCastException under any other host activity; it has to run before initView,
        // which reads itemsTopics from it.
        topicActivity = activity as TopicActivity
        AnalyticsUtils.initCrashlytics(context!!)
        Mylog.log("QuizTopicFragment", "level: " + level)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz_topic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Screen name and event name both derive from levelTitle, e.g. "Animals" gives
        // "Animals_Topics" and "screen_Animals_Topics".
        AnalyticsUtils.setCurrentScreen(context!!, topicActivity.levelTitle+"_Topics" )
        AnalyticsUtils.initAnalyticsEventNoParam(context!!, "screen_"+topicActivity.levelTitle+"_Topics" )

    }


    private fun initView() {
        topickPakageAdapter = TopickPakageAdapter(context!!, 0, this)

        requireView().findViewById<RecyclerView>(R.id.rvTopickPackage).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvTopickPackage).adapter = topickPakageAdapter

        // Runs on each view creation, so a recreated view reloads the host's current topic list.
        topickPakageAdapter.loadData(topicActivity.itemsTopics, true)
    }


    /**
     * Hiding and re-showing around scheduleLayoutAnimation replays the list's layout animation on
     * its next layout; requireView throws if called while the fragment has no view.
     */
    fun setAnimationRv() {
        if (requireView().findViewById<RecyclerView>(R.id.rvTopickPackage) != null) {
            requireView().findViewById<RecyclerView>(R.id.rvTopickPackage).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvTopickPackage).scheduleLayoutAnimation()
            requireView().findViewById<RecyclerView>(R.id.rvTopickPackage).visibility = View.VISIBLE
        }
    }
}
