/*
 * Lists the topics that DatabaseAccess returns for the current level in a RecyclerView through
 * TopickPakageAdapter, and shows an empty view when that list is empty. onCreate restores level
 * and title from the arguments and looks up the host TopicActivity. onViewCreated builds the
 * adapter and does a first load. onStart then reloads, tells the host to refresh, and switches
 * between list and empty view. A tapped topic opens ListQuizActivity only when the host
 * TopicActivity's requesIAP returns true.
 */
package com.renvevan.uiapp.ui.topic

import android.os.Bundle
import android.util.Log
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

class WrongFragment() : Fragment(), TopickPakageAdapter.TopickPakageAdapterListioner {
    override fun onClickMixed() {

    }


    /**
     * Assigned in initView, which runs from onViewCreated; onLoadData runs from onStart, which the
     * fragment lifecycle calls later, so the adapter already exists by then.
     */
    lateinit var topickPakageAdapter: TopickPakageAdapter
    /**
     * Filled in onCreate; stays null when the host activity is not a TopicActivity, and every use
     * goes through a safe call.
     */
    var topicActivity: TopicActivity? = null
    /**
     * Feeds the analytics names; for example, title "A1" gives screen "A1_Wrong" and event
     * "screen_A1_Wrong".
     */
    var title: String = ""
    var level: Int = 0
    /**
     * Set only by the three-argument constructor and not written to the arguments, so a fragment
     * rebuilt by the system through the no-argument constructor has it null.
     */
    var loadListener: ListTopicFragment.ViewFragmentListener? = null

    /**
     * The secondary constructor chains to the no-argument one and saves level and title in the
     * arguments, so a fragment rebuilt by the system reads them back in onCreate.
     */
    constructor(level: Int, title: String) : this() {
        this.level = level
        this.title = title
        arguments = Bundle().apply { putInt("level", level); putString("title", title) }
    }

    /**
     * Chains to the two-argument constructor, so level and title are still saved in the arguments.
     */
    constructor(level: Int, title: String, loadListener: ListTopicFragment.ViewFragmentListener) : this(level, title) {
        this.loadListener = loadListener
    }


    override fun onClickTopic(item: Topics) {
        // A null host makes the comparison false, so the tap does nothing without a TopicActivity.
        if (topicActivity?.requesIAP() == true) {
            ListQuizActivity.start(
                requireContext(),
                item.topicName,
                item.topicID,
                item.levelName,
                3,
                false,
                "",
                "",
                ""
            )
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

    }

    override fun onResume() {
        super.onResume()
        Log.e("onResume", " ")
        AnalyticsUtils.setCurrentScreen(
            requireContext(),
            "${title}_Wrong"
        )
        AnalyticsUtils.initAnalyticsEventNoParam(
            requireContext(),
            "screen_${title}_Wrong"
        )
        // The nullable lookup guards the animation and visibility calls when the layout has no
        // rvWrong.
        if (requireView().findViewById<RecyclerView?>(R.id.rvWrong) != null) {
            requireView().findViewById<RecyclerView>(R.id.rvWrong).scheduleLayoutAnimation()
            requireView().findViewById<RecyclerView>(R.id.rvWrong).visibility = View.VISIBLE
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The defaults 0 and "" match the field initialisers, so missing arguments leave the
        // fields unchanged in value.
        arguments?.apply { level = getInt("level", 0); title = getString("title", "") }
        // Null when hosted by ListTopicFragment, which passes loadListener instead.
        topicActivity = activity as? TopicActivity
        AnalyticsUtils.initCrashlytics(requireContext())

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wrong, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        onLoadData()
    }

    /**
     * Loads the list once here so rows appear as soon as the view exists; onLoadData loads it
     * again at every start.
     */
    fun initView() {
        topickPakageAdapter = TopickPakageAdapter(
            requireContext(),
            2,
            this@WrongFragment
        )
        requireView().findViewById<RecyclerView>(R.id.rvWrong).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvWrong).adapter = topickPakageAdapter
        val listTopics = DatabaseAccess.getInstance().getTopicsWrongByLevel(level)
        topickPakageAdapter.loadData(listTopics, false)

    }

    /**
     * Hiding and then showing the list around scheduleLayoutAnimation makes the item animation
     * play on the next layout pass.
     */
    fun setAnimationRv() {
        if (requireView().findViewById<RecyclerView?>(R.id.rvWrong) != null) {
            requireView().findViewById<RecyclerView>(R.id.rvWrong).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvWrong).scheduleLayoutAnimation()
            requireView().findViewById<RecyclerView>(R.id.rvWrong).visibility = View.VISIBLE
        }
    }

    /**
     * Runs on every onStart, so returning to this screen rereads the database and reflects any
     * change in the topics.
     */
    fun onLoadData() {
        topicActivity?.updateViewTabLayout()
        loadListener?.onLoadData()
        val listTopics = DatabaseAccess.getInstance().getTopicsWrongByLevel(level)
        topickPakageAdapter.loadData(listTopics, false)
        // Exactly one of the empty view and the list is visible after each load; zero topics shows
        // viewEmptyWrong and hides rvWrong.
        if (listTopics.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.viewEmptyWrong).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvWrong).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.viewEmptyWrong).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvWrong).visibility = View.VISIBLE
        }
    }


}
