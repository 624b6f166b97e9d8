/*
 * Covers the screens between the home screen and a quiz: the level's TopicActivity with its Topic,
 * Bookmarks and Wrong tabs, the per-topic exercise grid, the mixed-set list, and the lesson lock
 * logic. Each test seeds DatabaseAccess or preferences on a fresh app, opens a level from home,
 * and follows the intents each tap starts, checking their targets and extras. TopickAdapter and
 * LessonAdapter are also driven directly. Rows are read without scrolling, so the lists checked
 * here must fit on screen.
 */
package com.renvevan.uiapp.ui.topic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.renvevan.nsfeedback.ui.FeedbackActivity
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Lesson
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.ui.lessons.LessonsActivity
import com.renvevan.uiapp.ui.list_quiz.ListQuizActivity
import com.renvevan.uiapp.ui.topic.adapter.LessonAdapter
import com.renvevan.uiapp.ui.topic.adapter.TopickAdapter
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TopicScreensTest {

    private lateinit var context: Context

    @Before
    fun setUp() {
        context = AppStart.freshApp()
    }

    /** Taps the level's row (0 = A1, 1 = A2) on the home screen and opens what it starts. */
    private fun openLevel(row: Int): ActivityController<TopicActivity> {
        val home = AppStart.launchHome()
        home.findViewById<RecyclerView>(R.id.rvLevels).getChildAt(row).performClick()
        return start(home.next(), TopicActivity::class.java)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Activity> start(intent: Intent, c: Class<T>) =
        Robolectric.buildActivity(c, intent).setup().also { idle() }

    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)

    /**
     * The !! holds only for laid-out rows, which is why no list read here is scrolled.
     */
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

    private fun RecyclerView.texts(id: Int) =
        (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }

    private fun Activity.next() = shadowOf(this).nextStartedActivity

    @Test
    fun levelListsTopicsAndATopicOpensItsExerciseGridWithScores() {
        val topic = openLevel(0).get()
        assertEquals("A1", topic.findViewById<TextView>(R.id.tvTitleView).text.toString())
        // The mailbox button starts FeedbackActivity.
        topic.findViewById<View>(R.id.btnMailbox).performClick()
        assertEquals(FeedbackActivity::class.java.name, topic.next().component!!.className)
        // Three pager pages, one for each tab.
        assertEquals(3, topic.findViewById<ViewPager>(R.id.vpTopic).adapter!!.count)
        val topics = topic.rv(R.id.rvTopickPackage)
        // The MIXED entry comes first, followed by the level's topics.
        assertEquals(listOf("MIXED", "Artikel", "Präsens"), topics.texts(R.id.tvTitleTopickPackage))
        // nothing bookmarked yet: the Bookmarks page shows its empty view
        assertEquals(View.VISIBLE, topic.findViewById<View>(R.id.viewEmptyBookmarks).visibility)

        topics.row(1).performClick()
        val open = topic.next()
        assertEquals(QuizPackageActivity::class.java.name, open.component!!.className)
        val grid = start(open, QuizPackageActivity::class.java)
        val rv = grid.get().rv(R.id.rvTopick)
        // The first row is the topic's explanation entry, followed by one row per lesson.
        assertEquals(listOf("Artikel", "Lesson", "Lesson"), rv.texts(R.id.tvTitleTopic))
        // Answered over total for lesson 1, which has four questions.
        assertEquals("0/4", rv.texts(R.id.tcCountQuiz)[1])

        rv.row(0).performClick()
        val lesson = grid.get().next()
        assertEquals(LessonsActivity::class.java.name, lesson.component!!.className)
        assertEquals("artikel_de.html", lesson.getStringExtra("url"))
        assertEquals("artikel_en.html", lesson.getStringExtra("urlEn"))

        rv.row(1).performClick()
        // The quiz is started for a result, so it is read from nextStartedActivityForResult; id 1
        // and type 1 are the values it should carry.
        val quiz = shadowOf(grid.get()).nextStartedActivityForResult.intent
        assertEquals(ListQuizActivity::class.java.name, quiz.component!!.className)
        assertEquals(1, quiz.getIntExtra("id", 0))
        assertEquals(1, quiz.getIntExtra("type", 0))

        // back from the quiz with 3 of 4 answered: the grid shows the new score
        DatabaseAccess.getInstance().inserAnswerLesson(1, 3)
        // Stopping and restarting the grid makes it read the score again, so the stored 3 answers
        // show as 3/4.
        grid.pause().stop().restart().start().resume()
        idle()
        assertEquals("3/4", rv.texts(R.id.tcCountQuiz)[1])
    }

    @Test
    fun tabsSwitchWithTheirTipOnceAndBookmarksListTheLevelsTopicsWithCounts() {
        DatabaseAccess.getInstance().addBookMarkInQuestion(1, 1)
        DatabaseAccess.getInstance().addBookMarkInQuestion(2, 1)
        DatabaseAccess.getInstance().updateWrongInQuestion(3, 1)
        // With tip_bookmarks set to false, the tip is expected on the first switch to Bookmarks
        // and not on the second.
        SharePreferencesManager.getInstance().setValue("tip_bookmarks", false)
        val topic = openLevel(0).get()
        // The counts come from the stored data: two bookmarks and one wrong answer.
        assertEquals("(2)", topic.findViewById<TextView>(R.id.tvCountBookmarks).text.toString())
        assertEquals("(1)", topic.findViewById<TextView>(R.id.tvCountWrong).text.toString())

        topic.findViewById<View>(R.id.btnTabBookmarks).performClick()
        // let the pager's page change run to its end, as the next frames would
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // computeScroll finishes the pager's scroll, so currentItem reads the new page.
        topic.findViewById<ViewPager>(R.id.vpTopic).computeScroll()
        assertEquals(1, topic.findViewById<ViewPager>(R.id.vpTopic).currentItem)
        val tip = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.tips_bookmarked), tip.findViewById<TextView>(R.id.tvContent).text.toString())
        tip.dismiss()
        topic.findViewById<View>(R.id.btnTabBookmarks).performClick()
        // The same dialog as before means no second tip was shown.
        assertTrue(ShadowDialog.getLatestDialog() === tip)
        val primary = ContextCompat.getColor(context, R.color.colorPrimary)
        assertEquals(primary, (topic.findViewById<View>(R.id.viewBookmarks).background as android.graphics.drawable.ColorDrawable).color)

        val bookmarks = topic.rv(R.id.rvBookMarks)
        assertEquals(listOf("Artikel"), bookmarks.texts(R.id.tvTitleTopickPackage))
        assertEquals(listOf("2"), bookmarks.texts(R.id.tvCount))
        bookmarks.row(0).performClick()
        val quiz = topic.next()
        assertEquals(ListQuizActivity::class.java.name, quiz.component!!.className)
        // Type 2 is the bookmark quiz; id 1 is the topic.
        assertEquals(2, quiz.getIntExtra("type", 0))
        assertEquals(1, quiz.getIntExtra("id", 0))
    }

    @Test
    fun wrongAnswersAreListedButOpeningThemAsksUnpaidUsersToUpgrade() {
        DatabaseAccess.getInstance().updateWrongInQuestion(1, 1)
        DatabaseAccess.getInstance().updateWrongInQuestion(2, 1)
        val topic = openLevel(0).get()
        topic.findViewById<View>(R.id.btnTabWrong).performClick()
        idle()
        val wrong = topic.rv(R.id.rvWrong)
        assertEquals(listOf("Artikel"), wrong.texts(R.id.tvTitleTopickPackage))
        assertEquals(listOf("2"), wrong.texts(R.id.tvCount))

        wrong.row(0).performClick()
        // No activity starts for an unpaid user; the upgrade notice is shown instead.
        assertNull(topic.next())
        assertEquals("Please upgrade to use this feature.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun aRecreatedTopicScreenKeepsItsLevelOnEveryTab() {
        // The bookmark and the wrong answer fall in level A2's topics, so the lists after
        // recreation show Perfekt and Dativ only if the level survived.
        DatabaseAccess.getInstance().addBookMarkInQuestion(17, 3)
        DatabaseAccess.getInstance().updateWrongInQuestion(25, 4)
        val controller = openLevel(1)
        controller.get().findViewById<View>(R.id.btnTabWrong).performClick()
        idle()
        // Recreated while the Wrong tab is selected.
        controller.recreate()
        idle()
        val topic = controller.get()
        topic.findViewById<View>(R.id.btnTabBookmarks).performClick()
        idle()
        assertEquals(listOf("Perfekt"), topic.rv(R.id.rvBookMarks).texts(R.id.tvTitleTopickPackage))
        topic.findViewById<View>(R.id.btnTabWrong).performClick()
        idle()
        assertEquals(listOf("Dativ"), topic.rv(R.id.rvWrong).texts(R.id.tvTitleTopickPackage))
        topic.findViewById<View>(R.id.btnTabTopic).performClick()
        idle()
        topic.rv(R.id.rvTopickPackage).row(0).performClick()
        val mixed = topic.next()
        // The level passed to the mixed screen is an int here, while the quiz intent in a later
        // test carries it as the string "2".
        assertEquals(2, mixed.getIntExtra("level", 0))
        assertEquals("A2", mixed.getStringExtra("title"))
    }

    /** A banner preloaded into the pool is handed to the topic screen as soon as it opens. */
    @Test
    fun aLoadedBannerGetsItsHeightBelowTheTopics() {
        val home = AppStart.launchHome()
        home.findViewById<RecyclerView>(R.id.rvLevels).getChildAt(0).performClick()
        // The banner is put into the pool after the home tap and before the topic screen starts,
        // so the screen finds it as it opens.
        AdManager.getInstance().listBannerAd.add(AdView(context).apply { minimumHeight = 50 })
        val topic = start(home.next(), TopicActivity::class.java).get()
        assertEquals(50, topic.findViewById<View>(R.id.relativeLayout).height)
    }

    /** TopickAdapter has no screen that hosts it, so it is driven directly. */
    @Test
    fun topicListGivenTheSameListAgainKeepsItsRows() {
        val topics = arrayListOf(Topics(1, "Artikel", 0, 1, "", "", ""), Topics(2, "Präsens", 0, 1, "", "", ""))
        val adapter = TopickAdapter(context, 0, object : TopickAdapter.TopickPakageAdapterListioner {
            override fun onClickTopic(item: Topics, position: Int) {}
            override fun onClickMixed() {}
        })
        // The same list is loaded twice and the expected count is 2, not 4, so a repeat load does
        // not append rows.
        adapter.loadData(topics, false)
        adapter.loadData(topics, false)
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun mixedRowListsTheLevelsMixedSetsAndOpensOneAsAType0Quiz() {
        val topic = openLevel(1).get()
        topic.rv(R.id.rvTopickPackage).row(0).performClick()
        val open = topic.next()
        assertEquals(QuizMixedActivity::class.java.name, open.component!!.className)
        val mixed = start(open, QuizMixedActivity::class.java).get()
        val rv = mixed.rv(R.id.rvMixed)
        assertEquals(listOf("Mixed"), rv.texts(R.id.tvTitleTopic))
        // Level A2 has one mixed set, with none of its four questions answered.
        assertEquals(listOf("0/4"), rv.texts(R.id.tcCountQuiz))

        rv.row(0).performClick()
        val quiz = shadowOf(mixed).nextStartedActivityForResult.intent
        assertEquals(ListQuizActivity::class.java.name, quiz.component!!.className)
        // Mixed quizzes use type 0, with the level as id and also as a string extra.
        assertEquals(0, quiz.getIntExtra("type", -1))
        assertEquals(2, quiz.getIntExtra("id", 0))
        assertEquals("2", quiz.getStringExtra("level"))
    }

    @Test
    fun continuingASavedMixedSetOpensItsQuizStraightAway() {
        // Saves a mixed-set position for level 2, so Yes in the continue dialog should run through
        // the A2 topic screen and the mixed screen to the quiz with no taps.
        DatabaseAccess.getInstance().updateLastQuestion(2, 0, 3, 0, 2)
        val home = AppStart.launchHome()
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.btnYes) != null }
            .findViewById<View>(R.id.btnYes).performClick()
        val level = home.next()
        assertEquals("A2", level.getStringExtra("title"))
        val topic = start(level, TopicActivity::class.java).get()
        val open = topic.next()
        assertEquals(QuizMixedActivity::class.java.name, open.component!!.className)
        val mixed = start(open, QuizMixedActivity::class.java).get()
        val quiz = shadowOf(mixed).nextStartedActivityForResult.intent
        assertEquals(2, quiz.getIntExtra("id", 0))
        // isStartQuiz marks a quiz opened straight from a saved position.
        assertTrue(quiz.getBooleanExtra("isStartQuiz", false))
    }

    @Test
    fun lessonsUnlockedByAHalfDoneOneStayOpenWhenScrolledBackUp() {
        val home = AppStart.launchHome()
        val adapter = LessonAdapter(home, false, true, object : LessonAdapter.TopickAdapterListioner {
            override fun onClick(lesson: Lesson, position: Int) {}
            override fun onClickLesson() {}
        })
        // as with the exercises-locked setting on; lessons 4 and 5 are at least half done
        adapter.isActiveExercisesLocked = true
        // Each lesson has 4 questions and n answered; lesson 4 has all 4 answered and lesson 5 has
        // 2.
        adapter.setData(ArrayList(listOf(0, 0, 0, 4, 2, 0, 0).mapIndexed { i, n -> Lesson(i + 1, "Lesson ${i + 1}", "", "1", n, 4) }))
        val parent = FrameLayout(home)
        // Creates a fresh holder and binds position i, as a scroll would, then reports whether the
        // lock icon shows.
        fun locked(i: Int) = adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, i) }.imageLock.visibility == View.VISIBLE
        // Lessons 1 to 6 are open and only lesson 7 is locked, so the half-done lesson 5 keeps
        // lesson 6 unlocked.
        assertEquals(listOf(false, false, false, false, false, false, true), (0..6).map { locked(it) })
        // scrolling back up binds lesson 4 again, then down again to lesson 6
        locked(3)
        // Binding lesson 4 again must not change the result: lesson 6 stays open and lesson 7
        // stays locked.
        assertEquals(listOf(false, true), listOf(locked(5), locked(6)))
    }
}
