/*
 * Shows one level's quiz screen as a ViewPager of child fragments: topic, bookmarks and wrong
 * answers, plus a mixed page when activeMixedTabbar() returns "on". The companion factories put
 * the level, title and optional ids into arguments, and onCreate copies them into fields. When the
 * view is created, initView builds the pager, and onStart and the child callbacks refresh the
 * bookmark and wrong-answer counts from DatabaseAccess. If mixed_id or topic_id is nonzero,
 * initView first hands a MixedFragment or LessonFragment to the attached TopicListener. Most
 * lifecycle steps catch every exception and only print it, so a failure can leave the screen
 * partly set up.
 */
package com.renvevan.uiapp.ui.topic

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.topic.adapter.PaperAdapter
import com.renvevan.uiapp.ui.topic.topic_interface.TopicListener
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.ext.activeMixedTabbar
import com.renvevan.uiapp.utils.ext.onTips

import org.greenrobot.eventbus.EventBus

class ListTopicFragment : Fragment() {

    /**
     * Callback that BookMarksFragment and WrongFragment get in initView, so they can ask this host
     * to re-read the badge counts.
     */
    interface ViewFragmentListener {
        fun onLoadData()
    }

    lateinit var paperAdapter: PaperAdapter
    var level = 0
    /**
     * A nonzero value makes initView forward a MixedFragment to the listener. onDestroyView resets
     * it to 0, so a recreated view does not forward it again.
     */
    var mixed_id = 0
    var topic_id = 0
    var liesson_id = 0
    var title = ""
    /**
     * Highlight strips in pager order. setBackgroundViewTab matches against this list.
     */
    var viewTab: ArrayList<View> = arrayListOf()
    /**
     * Set in onAttach only when the host context implements TopicListener. initView dereferences
     * it with !!, so if it is null the forwarding step throws and onViewCreated abandons the rest
     * of the setup.
     */
    var listener: TopicListener? = null

    companion object {
        /**
         * Gives only level and title, so mixed_id and topic_id stay 0 and the plain tabs open
         * without forwarding.
         */
        fun switch_(level: Int, title: String?): ListTopicFragment {
            val fragment = ListTopicFragment()
            val bundle = Bundle()
            bundle.putInt("level", level)
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * A nonzero mixed_id here causes initView to forward a MixedFragment to the listener
         * before the tabs are built.
         */
        fun switchMixed(level: Int, title: String?, mixed_id: Int): ListTopicFragment {
            val fragment = ListTopicFragment()
            val bundle = Bundle()
            bundle.putInt("level", level)
            bundle.putString("title", title)
            bundle.putInt("mixed_id", mixed_id)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * A nonzero topic_id causes forwarding of a LessonFragment built from topic_id and
         * liesson_id.
         */
        fun switchLesson(level: Int, title: String, topic_id: Int, liesson_id: Int): ListTopicFragment {
            val fragment = ListTopicFragment()
            val bundle = Bundle()
            bundle.putInt("level", level)
            bundle.putString("title", title)
            bundle.putInt("topic_id", topic_id)
            bundle.putInt("liesson_id", liesson_id)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The reads run in order inside one try. If "title" is missing, the !! throws, and mixed_id,
     * topic_id and liesson_id all stay 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            AnalyticsUtils.initCrashlytics(requireContext())
            level = requireArguments().getInt("level", 0)
            title = requireArguments().getString("title")!!
            SharePreferencesManager.getInstance().setValue("rate_us", title)
            mixed_id = requireArguments().getInt("mixed_id", 0)
            topic_id = requireArguments().getInt("topic_id", 0)
            liesson_id = requireArguments().getInt("liesson_id", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TopicListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain every id looked up below, including viewMixed and btnTabMixed
        // even when the mixed tab is off.
        return inflater.inflate(R.layout.activity_list_topic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs each time the fragment becomes visible again, so the badge counts pick up bookmarks or
     * wrong answers changed elsewhere.
     */
    override fun onStart() {
        super.onStart()
        updateViewTabLayout()
    }

    private fun initView() {
        if (mixed_id != 0) {
            listener!!.onMixedFragment(
                MixedFragment.switch_(
                    mixed_id,
                    level,
                    1
                )
            )
        } else if (topic_id != 0) {
            listener!!.onLessonFragment(
                LessonFragment.switch_(
                    topic_id,
                    liesson_id,
                    1
                )
            )
        }
        // The strip list and the adapter both add the fourth entry only for "on", which keeps
        // pager index 3 paired with viewMixed.
        val status_mixed = activeMixedTabbar()
        viewTab.add(requireView().findViewById(R.id.viewTopic))
        viewTab.add(requireView().findViewById(R.id.viewBookmarks))
        viewTab.add(requireView().findViewById(R.id.viewWrong))
        if (status_mixed == "on") {
            viewTab.add(requireView().findViewById(R.id.viewMixed))
        }
        // Adapter order fixes the indices used by the click listeners and onPageScrolled: 0 topic,
        // 1 bookmarks, 2 wrong, 3 mixed.
        val topicFragment = QuizTopicFragment(level, title)
        val bookmark = BookMarksFragment(level, title, object : ViewFragmentListener {
            override fun onLoadData() {
                updateViewTabLayout()
            }
        })
        val wrongFragment = WrongFragment(level, title, object : ViewFragmentListener {
            override fun onLoadData() {
                updateViewTabLayout()
            }

        })

        paperAdapter = PaperAdapter(childFragmentManager)
        // Titles are empty because the custom buttons above the pager, not TabLayout's text, label
        // the pages.
        paperAdapter.addTab(topicFragment, "")
        paperAdapter.addTab(bookmark, "")
        paperAdapter.addTab(wrongFragment, "")
        if (status_mixed == "on") {
            requireView().findViewById<View>(R.id.viewMixed).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnTabMixed).visibility = View.VISIBLE
            val mixedFragment = MixedFragment.switch_(
                0,
                level,
                0
            )
            paperAdapter.addTab(mixedFragment, "")
        }
        requireView().findViewById<ViewPager>(R.id.vpTopic).adapter = paperAdapter
        // Links the TabLayout to the pager after the adapter is set, so the tab count follows the
        // adapter.
        requireView().findViewById<TabLayout>(R.id.tlTopic)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpTopic))
        requireView().findViewById<TextView>(R.id.btnTabTopic).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.vpTopic).currentItem = 0
        }

        requireView().findViewById<LinearLayout>(R.id.btnTabBookmarks).setOnClickListener {
            // A flag that was never stored reads false, so the tip is shown. This listener never
            // sets the flag itself.
            val isTip = SharePreferencesManager.getInstance().getBoolean("tip_bookmarks", false)!!
            if (!isTip) requireActivity().onTips(2)


            requireView().findViewById<ViewPager>(R.id.vpTopic).currentItem = 1
        }

        requireView().findViewById<LinearLayout>(R.id.btnTabWrong).setOnClickListener {
            // Same pattern as the bookmarks tab, using the tip_wrong flag and tip 3.
            val isTip = SharePreferencesManager.getInstance().getBoolean("tip_wrong", false)!!
            if (!isTip) requireActivity().onTips(3)


            requireView().findViewById<ViewPager>(R.id.vpTopic).currentItem = 2
        }

        requireView().findViewById<TextView>(R.id.btnTabMixed).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.vpTopic).currentItem = 3
        }
        requireView().findViewById<ViewPager>(R.id.vpTopic).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // Position is the leftmost visible page. Swiping from bookmarks toward wrong keeps the
            // bookmarks strip lit until the page settles, while swiping back from wrong lights
            // bookmarks at once.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                try {
                    when (position) {
                        0 -> {
                            if (requireView().findViewById<View>(R.id.viewTopic) != null) {
                                setBackgroundViewTab(requireView().findViewById(R.id.viewTopic))
                            }
                        }
                        1 -> {
                            if (requireView().findViewById<View>(R.id.viewBookmarks) != null) {
                                setBackgroundViewTab(requireView().findViewById(R.id.viewBookmarks))
                            }
                        }
                        2 -> {
                            if (requireView().findViewById<View>(R.id.viewWrong) != null) {
                                setBackgroundViewTab(requireView().findViewById(R.id.viewWrong))
                            }
                        }
                        3 -> {
                            if (requireView().findViewById<View>(R.id.viewMixed) != null) {
                                setBackgroundViewTab(requireView().findViewById(R.id.viewMixed))
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Compares each strip with the argument. A view not in viewTab, such as viewMixed when the
     * mixed tab is off, leaves every strip green_gray.
     */
    fun setBackgroundViewTab(itemViewTab: View) {

        for (v in viewTab) {
            if (itemViewTab == v) {
                v.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            } else {
                v.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.green_gray))
            }
        }

    }

    override fun onResume() {
        super.onResume()
        try {
            // Reloads the title if onCreate failed before setting it. A missing argument throws
            // here too and skips the post.
            if (title.isEmpty()) title = requireArguments().getString("title")!!

            // Subscribers get a plain String on the default bus. For example, the title "Signs" is
            // posted as "title_not_home: Signs".
            EventBus.getDefault().post("title_not_home: $title")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Both counts are filtered by the current level. Zero hides the badge, and 4 wrong answers
     * show "(4)". requireView throws once the view is gone, and that is caught here.
     */
    fun updateViewTabLayout() {
        try {
            val countWrong = DatabaseAccess.getInstance().getCountWrong(level)
            val countBookmarks = DatabaseAccess.getInstance().getCountBookmarks(level)
            if (countBookmarks != 0) {
                requireView().findViewById<TextView>(R.id.tvCountBookmarks).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvCountBookmarks).text =
                    "($countBookmarks)"
            } else {
                requireView().findViewById<TextView>(R.id.tvCountBookmarks).visibility = View.GONE
            }
            if (countWrong != 0) {
                requireView().findViewById<TextView>(R.id.tvCountWrong).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvCountWrong).text = "($countWrong)"
            } else {
                requireView().findViewById<TextView>(R.id.tvCountWrong).visibility = View.GONE

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * listener is only set again in onAttach, which does not run when just the view is recreated.
     * level, title and liesson_id are kept.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mixed_id = 0
        topic_id = 0
        listener = null
    }
}
