/*
 * Shows the user's bookmarked topics for one level as a list, or an empty-state view when there
 * are none. The level and title come from a constructor and are also stored in the arguments, and
 * onCreate reads them back from there. onViewCreated builds the adapter before onStart, which
 * reloads the bookmarks from DatabaseAccess every time the fragment starts. After each load it
 * tells whichever host is present, the TopicActivity or the loadListener, and then gives the list
 * to the adapter. Tapping a topic opens ListQuizActivity for that topic.
 */
package com.renvevan.uiapp.ui.topic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.ui.list_quiz.ListQuizActivity
import com.renvevan.uiapp.ui.topic.adapter.TopickPakageAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils

class BookMarksFragment() : Fragment(), TopickPakageAdapter.TopickPakageAdapterListioner {
    lateinit var topickPakageAdapter: TopickPakageAdapter
    /**
     * 0 is used when no arguments were given.
     */
    var level = 0
    var topicActivity: TopicActivity? = null
    var title = ""
    /**
     * Set only by the third constructor and not kept in the arguments, so it is null after the
     * framework recreates the fragment.
     */
    var loadListener: ListTopicFragment.ViewFragmentListener? = null

    /**
     * Level and title also travel in the arguments, which the framework keeps when it recreates
     * the fragment with the no-argument constructor.
     */
    constructor(level: Int, title: String) : this() {
        this.level = level
        this.title = title
        arguments = Bundle().apply { putInt("level", level); putString("title", title) }
    }

    constructor(level: Int, title: String, loadListener: ListTopicFragment.ViewFragmentListener) : this(level, title) {
        this.loadListener = loadListener
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument values replace the fields; missing keys give level 0 and an empty title.
        arguments?.apply { level = getInt("level", 0); title = getString("title", "") }
        // Null when hosted by ListTopicFragment, which passes loadListener instead.
        topicActivity = activity as? TopicActivity
        AnalyticsUtils.initCrashlytics(context!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_book_marks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // For a title of "Animals", the screen is "Animals_Bookmarks" and the event is
        // "screen_Animals_Bookmarks".
        AnalyticsUtils.setCurrentScreen(
            context!!,
            title + "_Bookmarks"
        )
        AnalyticsUtils.initAnalyticsEventNoParam(
            context!!,
            "screen_" + title + "_Bookmarks"
        )
    }

    private fun initView() {
        // The adapter is created here in onViewCreated, before onStart's onLoadData uses the
        // lateinit field.
        topickPakageAdapter = TopickPakageAdapter(context!!, 1, this)
        view!!.findViewById<RecyclerView>(R.id.rvBookMarks).setLayoutManager(LinearLayoutManager(context))
        view!!.findViewById<RecyclerView>(R.id.rvBookMarks).setAdapter(topickPakageAdapter)
    }

    override fun onStart() {
        super.onStart()
        // Reloading on every start makes the list show bookmark changes made while the fragment
        // was stopped.
        onLoadData()
    }

    /**
     * The list is hidden, its layout animation is scheduled, and it is shown again, so the
     * animation plays on the next layout.
     */
    fun setAnimationRv() {
        if (view!!.findViewById<RecyclerView>(R.id.rvBookMarks) == null) return
        view!!.findViewById<RecyclerView>(R.id.rvBookMarks).setVisibility(View.GONE)
        view!!.findViewById<RecyclerView>(R.id.rvBookMarks).scheduleLayoutAnimation()
        view!!.findViewById<RecyclerView>(R.id.rvBookMarks).setVisibility(View.VISIBLE)
    }

    private fun onLoadData() {
        try {
            val topics = DatabaseAccess.getInstance()
                .getTopicsBookmarksByLevel(level)
            // An empty result shows the empty view and hides the list; any other size does the
            // reverse.
            if (topics.size == 0) {
                view!!.findViewById<LinearLayout>(R.id.viewEmptyBookmarks).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.rvBookMarks).visibility = View.GONE
            } else {
                view!!.findViewById<LinearLayout>(R.id.viewEmptyBookmarks).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.rvBookMarks).visibility = View.VISIBLE
            }
            // Both hosts are told after the visibility switch and before the adapter gets the new
            // list.
            topicActivity?.updateViewTabLayout()
            loadListener?.onLoadData()
            topickPakageAdapter.loadData(topics, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClickTopic(item: Topics) {
        // Passes the topic name, id and level name with a fixed 2, false and three empty strings.
        ListQuizActivity.start(
            context!!,
            item.topicName,
            item.topicID,
            item.levelName,
            2,
            false,
            "",
            "",
            ""
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Mixed clicks from the adapter do nothing here.
     */
    override fun onClickMixed() {}
}
