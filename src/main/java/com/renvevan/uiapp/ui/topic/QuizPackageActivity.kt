/*
 * Shows the lessons of one topic as a three-column grid and opens the quiz list for a tapped
 * lesson. The companion start() puts the topic, level and lesson extras into the intent, and
 * onCreate reads them back. onCreate also builds the views, the feedback button and the banner.
 * Each onStart reloads the lessons from the database, publishes them on the KeyApp singleton and
 * hands them to the adapter. Adapter taps come back through onClick, which starts ListQuizActivity
 * for a result; a result code of 2 may then show an interstitial ad. Purchase callbacks and sticky
 * EventBus strings update the banner and the notification counter.
 */
package com.renvevan.uiapp.ui.topic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.custom.Mylog
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.list_quiz.ListQuizActivity
import com.renvevan.uiapp.ui.topic.adapter.TopicAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingManager
import com.renvevan.uiapp.utils.billing.listener.OnPaymentListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuizPackageActivity : BaseActivity(), TopicAdapter.TopickAdapterListioner,
    OnPaymentListener {
    /**
     * Read from the intent in onCreate; a type of 1 makes initView open the quiz list at once.
     */
    var topic = 0
    var level = 0
    var type = 0
    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title = ""
    var levelName = ""
    /**
     * Used only when type is 1, to look up the lesson that is opened straight away.
     */
    var liesson_id = 0
    lateinit var topicAdapter: TopicAdapter
    /**
     * Stays null until onCreate's lookup, yet initView and loadData force-unwrap it, so the topic
     * id must exist in the database.
     */
    var itemsTopic: Topics? = null
    /**
     * Assigned in loadData, and also in initView when type is 1, before any read.
     */
    lateinit var itemsQuiz: ArrayList<com.renvevan.uiapp.data.model.english.Lesson>
    /**
     * Each of these getters calls findViewById on every access rather than caching the view.
     */
    private val ctnQuizPackageActivity: View get() = findViewById(R.id.ctnQuizPackageActivity)
    private val tvCoutNotify: TextView get() = findViewById(R.id.tvCoutNotify)
    private val tvTitleView: TextView get() = findViewById(R.id.tvTitleView)
    private val btnMailbox: View get() = findViewById(R.id.btnMailbox)
    private val icMailbox: ImageView get() = findViewById(R.id.icMailbox)
    private val bannerQuiz: FrameLayout get() = findViewById(R.id.bannerQuiz)
    private val relativeLayout: View get() = findViewById(R.id.relativeLayout)
    private val btnBack: View get() = findViewById(R.id.btnBack)
    private val rvTopick: RecyclerView get() = findViewById(R.id.rvTopick)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_package)
        AnalyticsUtils.initCrashlytics(this)
        try {
            AnalyticsUtils.initAnalyticsEventNoParam(this, "screen_ExerciseList")
            ctnQuizPackageActivity.setBackgroundColor(bgColorApp())
            initViewTop(tvCoutNotify)
            // Kept for onStart, which force-unwraps billingManager when it registers this screen
            // as the payment listener.
            billingManager = BillingManager.getInstance(this@QuizPackageActivity)
            topic = intent.getIntExtra("topic", 0)
            level = intent.getIntExtra("level", 0)
            type = intent.getIntExtra("type", 0)
            liesson_id = intent.getIntExtra("liesson_id", 0)
            // start() always supplies "title" and "levelName", so these force-unwraps hold when
            // the screen is launched through it.
            title = intent.getStringExtra("title")!!
            levelName = intent.getStringExtra("levelName")!!
            Mylog.log("QuizPackageActivity", "level: $level / $topic / $levelName")

            tvTitleView.text = title
            // The id is passed as a string, so topic 5 becomes "5".
            itemsTopic = DatabaseAccess.getInstance().getTopicsByIdQuestion("" + topic)
            initView()
            // With no feedback key, the mailbox becomes a share button and the unread counter is
            // hidden; otherwise it opens the inbox.
            if (TextUtils.isEmpty(KeyApp.getInstance().APP_KEY_FEEDBACK)) {
                btnMailbox.setOnClickListener { onShareApp() }
                icMailbox.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_share2
                    )
                )
                tvCoutNotify.visibility = View.GONE
            } else {
                btnMailbox.setOnClickListener {
                    AnalyticsUtils.initAnalyticsEventNoParam(
                        this@QuizPackageActivity,
                        "btn_Inbox"
                    )
                    onSendFeedback("", "", "", "", "open_msg", "")
                }
            }

            AdManager.getInstance().getBannerView(
                this@QuizPackageActivity,
                object : AdManager.ICallBackBannerAd {
                    override fun onSuccess(adView: AdView) {
                        bannerQuiz.visibility = View.VISIBLE
                        bannerQuiz.addView(adView)
                        // The container wraps the ad view, which has not been laid out yet when
                        // it is loaded, so its height would read 0.
                        val params = relativeLayout.layoutParams
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        relativeLayout.layoutParams = params
                    }

                    // The banner container is made visible even when loading fails, but no ad view
                    // is added to it.
                    override fun onFailed() {
                        bannerQuiz.visibility = View.VISIBLE
                    }
                })
            // Stores the level and topic as "levelName / title", for example "A1 / Animals".
            SharePreferencesManager.getInstance()
                .setValue("rate_us", "$levelName / $title")
        } catch (ex: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            AdManager.getInstance().createInterstitialAd(this@QuizPackageActivity)
            // onStart runs every time the screen becomes visible, so the check keeps the same
            // subscriber from being registered twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            // Reloading here refreshes the grid whenever the user comes back from a lesson.
            // topicAdapter was created by initView during onCreate.
            loadData()
            if (isActivatePurchase()) {
                bannerQuiz.visibility = View.GONE
            }
            billingManager!!
                .setContextBingling(this@QuizPackageActivity, false, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called after a successful purchase; it hides the banner and then logs the order id.
     */
    override fun onResponse(orderId: String) {
        // Checks the lookup for null before hiding, whereas the bannerQuiz getter returns the view
        // as non-null.
        if (findViewById<View?>(R.id.bannerQuiz) != null) {
            bannerQuiz.visibility = View.GONE
        }
        AnalyticsUtils.initAnalyticsPayIAP(this, orderId)
    }

    /**
     * Wires the back button, the grid, its adapter and the fall-down layout animation. Data
     * reaches the grid later, in loadData.
     */
    private fun initView() {
        // With type 1, the lesson list is opened straight away, with this screen left beneath it
        // in the back stack. The intent's "liesson_id" must match a stored lesson, because
        // the lookup force-unwraps the lesson.
        if (type == 1) {
            itemsQuiz = DatabaseAccess.getInstance().getLessonByTopic(topic)
            val lesson =
                DatabaseAccess.getInstance().getLessonByIdLesson(liesson_id)
            ListQuizActivity.start(
                this@QuizPackageActivity,
                lesson.lessonName,
                lesson.lessonID,
                level.toString(),
                1,
                true,
                itemsTopic!!.lessons,
                itemsTopic!!.lessonsEn,
                itemsTopic!!.topicName
            )
        }
        setSizeTitle(tvTitleView)
        btnBack.setOnClickListener {
            AnalyticsUtils.initAnalyticsEventNoParam(this@QuizPackageActivity, "btn_Back")
            finish()
        }
        // Three columns, so the tenth lesson starts the fourth row.
        rvTopick.layoutManager = GridLayoutManager(this, 3)
        topicAdapter = TopicAdapter(this, this)
        rvTopick.adapter = topicAdapter
        val controller =
            AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down)
        rvTopick.layoutAnimation = controller
    }

    /**
     * Loads the topic's lessons and stores them, the level and the topic on the KeyApp singleton,
     * where other screens can read them. Any exception, including a null topic, is logged under
     * "loadFisrtData".
     */
    fun loadData() {
        try {
            itemsQuiz = DatabaseAccess.getInstance().getLessonByTopic(topic)
            KeyApp.getInstance().itemsLesson = itemsQuiz
            KeyApp.getInstance().level = level
            KeyApp.getInstance().itemsTopic = itemsTopic
            // When called from onStart, this runs already on the main thread, so the block runs at
            // once rather than being queued.
            runOnUiThread {
                // The level is passed as a string, so level 2 becomes "2".
                topicAdapter.setData(
                    itemsQuiz,
                    "" + level,
                    itemsTopic!!.lessons,
                    itemsTopic!!.lessonsEn,
                    itemsTopic!!.topicName
                )
            }
        } catch (ex: Exception) {
            Log.e(
                "loadFisrtData",
                ex.message + " "
            )
            ex.printStackTrace()
        }
    }

    fun dialogNoticeLockExercise() {
    }

    override fun onPause() {
        super.onPause()
        // The flag is set false again in onResume, so it is true only while this screen is paused.
        isPauseActivity = true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.setCurrentScreen(this, "Exercise List_Topic")
        isPauseActivity = false
        val bundle = Bundle()
        // Spaces are removed for the event parameter, so "Daily Life" is sent as "DailyLife".
        bundle.putString("TOPIC", title.replace(" ", ""))
        AnalyticsUtils.initAnalyticsEvent(this, "screen_ExerciseList", bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked; any child result of 2 shows an interstitial, unless the
        // app has been purchased.
        if (resultCode == 2) {
            if (!isActivatePurchase()) {
                Log.e("resultCode ", " $resultCode")
                try {
                    AdManager.getInstance().getAd(this, null).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Because the subscription is sticky, a "notifica" string posted before registration in
     * onStart is still delivered, on the main thread. Any other string is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNotifications(conten: String) {
        try {
            if (conten == "notifica") {
                initViewTop(tvCoutNotify)
                showNoticeMesage()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Receives a lesson tap from TopicAdapter and copies every argument into an extra for
     * ListQuizActivity. The level stays a string here, unlike the Int level this screen is started
     * with.
     */
    override fun onClick(
        title: String,
        id: Int,
        level: String,
        type: Int,
        isStartQuiz: Boolean,
        lessons: String,
        lessonsEn: String,
        title_lessons: String,
        position: Int
    ) {
        val intent = Intent(this, ListQuizActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("title", title)
        intent.putExtra("level", level)
        intent.putExtra("type", type)
        intent.putExtra("isStartQuiz", isStartQuiz)
        intent.putExtra("lessons", lessons)
        intent.putExtra("lessonsEn", lessonsEn)
        intent.putExtra("title_lessons", title_lessons)
        intent.putExtra("position", position)
        // Request code 1 makes the child's result come back through onActivityResult.
        startActivityForResult(intent, 1)
    }

    companion object {
        /**
         * The extra keys must match the ones onCreate reads, including the spelling "liesson_id".
         * The lesson id is used only when type is 1.
         */
        fun start(
            context: Context,
            level: Int,
            levelName: String,
            topic: Int,
            title: String,
            liesson_id: Int,
            type: Int
        ) {
            val intent = Intent(context, QuizPackageActivity::class.java)
            intent.putExtra("topic", topic)
            intent.putExtra("level", level)
            intent.putExtra("levelName", levelName)
            intent.putExtra("title", title)
            intent.putExtra("liesson_id", liesson_id)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
