/*
 * Shows one level's topics as a three-page pager (topic quizzes, bookmarks, wrong answers) with
 * tab buttons, count labels, a feedback or share button and a banner ad. onCreate reads the launch
 * extras into fields, keeps only topics that have lessons, then calls initView. initView may open
 * a quiz screen at once and builds the pager from restored or new fragments. onStart registers for
 * EventBus events, attaches billing with this activity as the payment listener and refreshes the
 * counts; onDestroy undoes the registration. The breadcrumb in pageCurrent is rebuilt on page 0,
 * extended by setPage and saved under the "rate_us" preference.
 */
package com.renvevan.uiapp.ui.topic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.topic.adapter.PaperAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingManager
import com.renvevan.uiapp.utils.billing.listener.OnPaymentListener

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Extends BaseActivity for the purchase checks, dialogs, tips and the isPauseActivity flag, and
 * receives purchase results through OnPaymentListener.
 */
class TopicActivity : BaseActivity(), OnPaymentListener {
    private var title = ""
    /**
     * These ids stay 0 when the extra is absent; initView treats a nonzero mixed_id or topic_id as
     * a request to open a quiz screen at once.
     */
    var level = 0
    var mixed_id = 0
    var topic_id = 0
    var liesson_id = 0
    /**
     * Starts as "<title> /Topic" and grows through setPage; scrolling back to page 0 resets it.
     */
    var pageCurrent = ""
    /**
     * Holds only topics of this level whose lesson count is nonzero; filled once in onCreate.
     */
    var itemsTopics = ArrayList<Topics>()
    /**
     * Tab indicator views in pager order 0, 1, 2, so setBackgroundViewTab can highlight one and
     * grey the rest.
     */
    var viewTab = ArrayList<View>()
    /**
     * Placeholder instances; initView replaces all three with restored or level-specific
     * fragments.
     */
    var quizTopicFragment = QuizTopicFragment()
    var bookMarksFragment = BookMarksFragment()
    var wrongFragment = WrongFragment()
    lateinit var paperAdapter: PaperAdapter
    /**
     * Called by the billing flow after a purchase; the banner is hidden and the order id is logged
     * to analytics.
     */
    override fun onResponse(orderId: String) {
        if (findViewById<View>(R.id.bannerTopic) != null) {
            findViewById<View>(R.id.bannerTopic).visibility = View.GONE
        }
        AnalyticsUtils.initAnalyticsPayIAP(this, orderId)
    }

    val levelTitle: String get() {
        return title
    }

    fun setTitle(title: String) {
        this.title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic)
        AnalyticsUtils.initCrashlytics(this);
        // An exception here skips the rest of the block silently. For example, a missing "title"
        // extra fails on the non-null assertion after level is read, so title stays "" and
        // mixed_id, topic_id and liesson_id stay 0.
        try {
            findViewById<View>(R.id.ctnTopicActivity).setBackgroundColor(bgColorApp())
            billingManager = BillingManager.getInstance(this)
            level = intent.getIntExtra("level", 0)
            title = intent.getStringExtra("title")!!
            // Uses the same "rate_us" key that setPage later overwrites with the longer
            // breadcrumb.
            SharePreferencesManager.getInstance().setValue("rate_us", title)
            mixed_id = intent.getIntExtra("mixed_id", 0)
            topic_id = intent.getIntExtra("topic_id", 0)
            liesson_id = intent.getIntExtra("liesson_id", 0)

        } catch (e: Exception) {
        }
        findViewById<TextView>(R.id.tvTitleView).text = title
        pageCurrent = "$title /Topic"
        // Example: topics whose lesson counts are 5, 0 and 2 leave two entries in itemsTopics.
        val items = DatabaseAccess.getInstance().getTopicsByLevel(level)
        try {
            for (i in items) {
                if (DatabaseAccess.getInstance().getCountLessonByTopic(i.topicID) != 0) {
                    itemsTopics.add(i)
                }
            }
            // Runs after the extras are read, because initView uses level, title and the ids.
            initView()
            // With no feedback key the mailbox button becomes a share button, shows the share icon
            // and hides the unread counter. Otherwise it opens the feedback screen with
            // "open_msg".
            if (TextUtils.isEmpty(KeyApp.getInstance().APP_KEY_FEEDBACK)) {
                findViewById<View>(R.id.btnMailbox).setOnClickListener { onShareApp() }
                val icMailbox =
                    findViewById<ImageView>(R.id.icMailbox)
                icMailbox.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_share2
                    )
                )
                val tvCoutNotify =
                    findViewById<TextView>(R.id.tvCoutNotify)
                tvCoutNotify.visibility = View.INVISIBLE
            } else {
                findViewById<View>(R.id.btnMailbox).setOnClickListener { onSendFeedback("", "", "", "", "open_msg", "") }
            }
            AdManager.getInstance()
                .getBannerView(this@TopicActivity, object : AdManager.ICallBackBannerAd {
                    override fun onSuccess(adView: AdView) {
                        findViewById<FrameLayout>(R.id.bannerTopic).addView(adView)
                        findViewById<View>(R.id.bannerTopic).visibility = View.VISIBLE
                        val layoutParams =
                            findViewById<LinearLayout>(R.id.relativeLayout).layoutParams
                        // The container wraps the banner: the AdView is not measured yet, so its
                        // height here would be 0.
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        findViewById<LinearLayout>(R.id.relativeLayout).layoutParams = layoutParams
                    }

                    // The banner container is still shown when loading fails, so it keeps its
                    // space.
                    override fun onFailed() {
                        findViewById<View>(R.id.bannerTopic).visibility = View.VISIBLE
                        Log.e("onFailed", " ")
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Because the subscription is sticky, the last posted String is delivered again whenever
     * onStart registers. Only "notifica" refreshes the counter and shows the notice.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNotification(conten: String) {
        try {
            if (conten == "notifica") {
                initViewTop(findViewById<TextView>(R.id.tvCoutNotify))
                showNoticeMesage()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Marks the screen as paused for the base class; onStart clears the flag.
     */
    override fun onPause() {
        super.onPause()
        isPauseActivity = true

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("TopicActivity", "onDestroy")
        // Paired with the registration in onStart.
        EventBus.getDefault().unregister(this)
        AdManager.getInstance().removerBanner()
        System.gc()
    }

    override fun finish() {
        super.finish()

    }

    /**
     * Runs on every return to the screen, so counts and the banner state are refreshed after a
     * quiz or a purchase. The registration check prevents registering twice.
     */
    override fun onStart() {
        super.onStart()
        isPauseActivity = false
        Log.e("TopicActivity", "onStart")
        AdManager.getInstance().createInterstitialAd(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)

        }
        try {
            // Passes this activity as the payment listener, which routes purchase results to
            // onResponse.
            billingManager!!.setContextBingling(this, false, this)
            if (isActivatePurchase()) {
                findViewById<View>(R.id.bannerTopic).visibility = View.GONE
            }


            updateViewTabLayout()
            initViewTop(findViewById<TextView>(R.id.tvCoutNotify))
        } catch (e: Exception) {
        }
    }

    private fun initView() {
        findViewById<View>(R.id.btnBack).setOnClickListener {
            AnalyticsUtils.initAnalyticsEventNoParam(this@TopicActivity, "btn_Back")
            finish()
        }


        // mixed_id takes priority over topic_id. When both are 0 the user stays on this screen.
        if (mixed_id != 0) {
            QuizMixedActivity.start(this, title, mixed_id, level, 1)
        } else if (topic_id != 0) {
            // The topic_name extra is required in this branch; if it is missing, the exception
            // ends onCreate's try block before the ad banner is requested.
            val topic_name = intent.getStringExtra("topic_name")!!
            QuizPackageActivity.start(this, level, title, topic_id, topic_name, liesson_id, 1)
        }

        viewTab.add(findViewById(R.id.viewTopic))
        viewTab.add(findViewById(R.id.viewBookmarks))
        viewTab.add(findViewById(R.id.viewWrong))
        // After a recreation the pager shows the fragments the system restored under
        // FragmentPagerAdapter's tags, so those are kept here; new ones are made only when none was.
        quizTopicFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vpTopic}:0") as? QuizTopicFragment ?: QuizTopicFragment(level, title)
        bookMarksFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vpTopic}:1") as? BookMarksFragment ?: BookMarksFragment(level, title)
        wrongFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vpTopic}:2") as? WrongFragment ?: WrongFragment(level, title)
        paperAdapter =
            PaperAdapter(
                supportFragmentManager
            )
        // The order of addTab sets pager positions 0 to 2. It must match the fragment tags above,
        // the viewTab order and the indexes the tab buttons select.
        paperAdapter.addTab(quizTopicFragment, "")
        paperAdapter.addTab(bookMarksFragment, "")
        paperAdapter.addTab(wrongFragment, "")
        findViewById<ViewPager>(R.id.vpTopic).adapter = paperAdapter
        findViewById<TabLayout>(R.id.tlTopic).setupWithViewPager(findViewById(R.id.vpTopic))

        findViewById<View>(R.id.btnTabTopic).setOnClickListener {
            findViewById<ViewPager>(R.id.vpTopic).setCurrentItem(
                0
            )
        }


        findViewById<View>(R.id.btnTabBookmarks).setOnClickListener {
            // The tip is offered only while the stored "tip_bookmarks" flag is false or unset.
            if (!(SharePreferencesManager.getInstance().getBoolean("tip_bookmarks", false))!!) {
                onTips(2)
            }
            findViewById<ViewPager>(R.id.vpTopic).setCurrentItem(
                1
            )
        }

        findViewById<View>(R.id.btnTabWrong).setOnClickListener {
            if (!(SharePreferencesManager.getInstance().getBoolean("tip_wrong", false))!!) {
                onTips(3)
            }
            findViewById<ViewPager>(R.id.vpTopic).setCurrentItem(
                2
            )
        }



        findViewById<ViewPager>(R.id.vpTopic).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // Called repeatedly while a page moves; position is the leftmost visible page, so the
            // highlight follows it during a swipe. Only page 0 resets pageCurrent, which drops any
            // setPage suffixes.
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                try {
                    if (position == 0) {
                        pageCurrent = levelTitle + " /Topic"
                        if (findViewById<View>(R.id.viewTopic) != null) {
                            setBackgroundViewTab(findViewById(R.id.viewTopic))
                        }

                    } else if (position == 1) {
                        if (findViewById<View>(R.id.viewBookmarks) != null) {
                            setBackgroundViewTab(findViewById(R.id.viewBookmarks))
                        }

                    } else if (position == 2) {
                        if (findViewById<View>(R.id.viewWrong) != null) {
                            setBackgroundViewTab(findViewById(R.id.viewWrong))
                        }

                    }
                } catch (e: Exception) {
                }
            }

            // Any position other than 0 or 1 animates the wrong-answers list.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    quizTopicFragment.setAnimationRv()
                } else if (position == 1) {
                    bookMarksFragment.setAnimationRv()
                } else {
                    wrongFragment.setAnimationRv()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }




    /**
     * Compares with ==, which for views is identity. A view not in viewTab highlights nothing and
     * turns every indicator green_gray.
     */
    fun setBackgroundViewTab(itemViewTab: View) {
        for (v in viewTab) {
            if (itemViewTab == v) {
                v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            } else {
                v.setBackgroundColor(ContextCompat.getColor(this, R.color.green_gray))
            }
        }
    }


    /**
     * Returns true if the user has bought or still has premium time; otherwise it shows the
     * upgrade dialog and returns false, so callers should stop.
     */
    fun requesIAP(): Boolean {
        if (!isActivatePurchase() && !checkTimePremium()) {
            onDialogApp(2, "", "Please upgrade to use this feature.", null)
            return false
        }
        return true
    }

    /**
     * For example, 3 wrong answers show "(3)" beside the Wrong tab; a count of 0 hides the label.
     * Any database error leaves the labels unchanged.
     */
    fun updateViewTabLayout() {
        try {
            val totalWrong = DatabaseAccess.getInstance().getCountWrong(level)
            val totalBookmart = DatabaseAccess.getInstance().getCountBookmarks(level)
            Log.e("totalWrong", " $totalWrong  $totalBookmart")
            if (totalBookmart != 0) {
                findViewById<View>(R.id.tvCountBookmarks).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCountBookmarks).text = "($totalBookmart)"
            } else {
                findViewById<View>(R.id.tvCountBookmarks).visibility = View.GONE
            }
            if (totalWrong != 0) {
                findViewById<View>(R.id.tvCountWrong).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCountWrong).text = "($totalWrong)"
            } else {
                findViewById<View>(R.id.tvCountWrong).visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Builds one tab label from the given title and count. A title spanning more than one line is
     * shrunk to the text_line_tab size, and a count of 0 hides the count text.
     */
    fun getTabView(
        context: Context, count: Int, title: String
    ): View {
        val view: View = LayoutInflater.from(context).inflate(R.layout.view_text_tab, null)
        val tvTitle =
            view.findViewById<TextView>(R.id.tvTitle)
        val tvCount =
            view.findViewById<TextView>(R.id.tvCount)
        tvTitle.text = title
        Log.e("getLineCount", " " + tvTitle.lineCount)
        if (tvTitle.lineCount > 1) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_line_tab))
            tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_line_tab))
        }
        if (count == 0) {
            tvCount.visibility = View.GONE
        } else {
            tvCount.visibility = View.VISIBLE
            tvCount.text = "($count)"
        }
        return view
    }

    /**
     * Example: "Level 1 /Topic" followed by setPage("Quiz") gives "Level 1 /Topic / Quiz". Each
     * further call appends again until page 0 resets the value.
     */
    fun setPage(page: String) {
        pageCurrent = pageCurrent + " / " + page
        SharePreferencesManager.getInstance().setValue("rate_us", pageCurrent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
}
