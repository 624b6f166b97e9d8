/*
 * Each test starts from freshApp and drives MainActivity through its dialogs, buttons, back key
 * and launch intents. shownDialogWith picks the newest showing dialog that contains a given view
 * id, so tests tell the consent, rating and continue dialogs apart by their buttons. idle advances
 * the main looper clock so delayed work runs. The continue prompts come from positions saved with
 * updateLastQuestion before launch. A feedback push instead opens FeedbackActivity first and holds
 * those prompts until the FeedbackActivity_finish event arrives.
 */
package com.renvevan.uiapp.ui.home

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.nsfeedback.data.rest.RestAPI
import com.renvevan.nsfeedback.ui.FeedbackActivity
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.home.adapter.LevelsAdapter
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.ui.topic.ListTopicFragment
import com.renvevan.uiapp.ui.topic.TopicActivity
import com.renvevan.uiapp.utils.ext.onConfirmStart
import com.renvevan.uiapp.utils.SharePreferencesManager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.Permission
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() {
        AppStart.freshApp()
    }

    /**
     * Dismissed dialogs are skipped; null means no dialog with that view is showing.
     */
    private fun shownDialogWith(id: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * idleFor moves the looper clock forward by ms and runs every task due by then; with 0, only
     * tasks already due run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun consentShowsOnFirstStartAndAgreeKeepsItAway() {
        AppStart.launchHome()
        val consent = shownDialogWith(R.id.btnAgree)!!
        consent.findViewById<TextView>(R.id.btnAgree).performClick()

        assertFalse(consent.isShowing)
        // intro_app is read with default true, so false can only come from tapping Agree.
        assertFalse(SharePreferencesManager.getInstance().getBoolean("intro_app", true))
        AppStart.launchHome()
        // A second launch finds the stored consent and shows no dialog.
        assertNull(shownDialogWith(R.id.btnAgree))
    }

    @Test
    fun shareOpensTheChooserWithTheAppText() {
        val home = AppStart.launchHome()
        home.findViewById<View>(R.id.btnShare).performClick()

        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent under EXTRA_INTENT. Its text is the app name, a
        // newline and the store link.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("Deutsch Grammatik A1 A2 B1 B2 \n https://play.google.com/store/apps/details?id=com.obnelor.deutschgrammatika1a2b1b2", text)
    }

    @Test
    fun rateButtonOpensTheRatingDialog() {
        val home = AppStart.launchHome()
        home.findViewById<View>(R.id.btnHelp).performClick()

        assertTrue(shownDialogWith(R.id.simpleRatingBar)!!.isShowing)
    }

    @Test
    fun backOnceWarnsAndBackTwiceWithinThreeSecondsQuits() {
        val home = AppStart.launchHome()
        home.onBackPressed()
        assertEquals("Tap Back one more time to quit!", ShadowToast.getTextOfLatestToast())
        // 3100 ms passes the three-second window, so the next Back warns again instead of
        // quitting.
        idle(3100)
        home.onBackPressed()
        assertFalse(home.isFinishing)

        var exited = false
        // Turns System.exit into a SecurityException that is recorded and caught, so quitting ends
        // the call instead of the test JVM. checkPermission allows everything else, including
        // removing the manager afterwards.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exited = true
                throw SecurityException("exit")
            }
        })
        try {
            home.onBackPressed()
        } catch (expected: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        // Back within the window both finishes the activity and calls System.exit.
        assertTrue(home.isFinishing)
        assertTrue(exited)
    }

    @Test
    fun continueYesOpensTheSavedLessonOnItsTopicScreen() {
        // A saved lesson position makes home offer to continue it on launch.
        DatabaseAccess.getInstance().updateLastQuestion(0, 1, 3, 1, 2)
        val home = AppStart.launchHome()
        shownDialogWith(R.id.btnYes)!!.findViewById<TextView>(R.id.btnYes).performClick()
        // Lets any delayed start run before the started intent is read.
        idle(1000)

        val topic = shadowOf(home).nextStartedActivity
        assertEquals(TopicActivity::class.java.name, topic.component!!.className)
        assertEquals(1, topic.getIntExtra("level", 0))
        // The title is the level's name, A1 for level 1.
        assertEquals("A1", topic.getStringExtra("title"))
        assertEquals(1, topic.getIntExtra("topic_id", 0))
        assertEquals(1, topic.getIntExtra("liesson_id", 0))
    }

    @Test
    fun continueYesOnALessonWithoutTopicFallsBackToTopicOne() {
        // Empties TopicID of lesson 2 directly in the database, between openDb and closeDb.
        DatabaseAccess.getInstance().run { openDb(); database!!.execSQL("UPDATE tblLesson SET TopicID = '' WHERE LessonID = 2"); closeDb() }
        val home = AppStart.launchHome()
        // Shows the continue prompt for lesson 2 without a saved position.
        home.onConfirmStart(0, 2)
        shownDialogWith(R.id.btnYes)!!.findViewById<TextView>(R.id.btnYes).performClick()
        idle(700)

        // The lesson opens inside home as a ListTopicFragment tagged TopicActivity, and the
        // missing topic falls back to 1.
        val lesson = home.supportFragmentManager.findFragmentByTag("TopicActivity") as ListTopicFragment
        assertEquals(1, lesson.requireArguments().getInt("topic_id"))
        assertEquals(2, lesson.requireArguments().getInt("liesson_id"))
    }

    @Test
    fun continueNoClearsTheSavedPosition() {
        DatabaseAccess.getInstance().updateLastQuestion(0, 1, 3, 1, 2)
        AppStart.launchHome()
        val dialog = shownDialogWith(R.id.btnNo)!!
        dialog.findViewById<TextView>(R.id.btnNo).performClick()

        assertFalse(dialog.isShowing)
        // No deletes the saved lesson position, not just the dialog.
        assertNull(DatabaseAccess.getInstance().idLastQuestionTopic())
    }

    @Test
    fun afterAFeedbackPushLaunchTheSavedExerciseIsOfferedOnceFeedbackCloses() {
        // Points RestAPI at a local address so the feedback screen's requests stay off the
        // network; the property is cleared at the end.
        System.setProperty(RestAPI.URL_SETTING, "http://127.0.0.1:9/api/")
        DatabaseAccess.getInstance().updateLastQuestion(0, 1, 3, 1, 2)
        val push = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("notifi", true).putExtra("id_feedback", "7").putExtra("status", "1")
        val home = Robolectric.buildActivity(MainActivity::class.java, push).setup().get()

        // The push opens the feedback screen first. The continue prompt stays hidden until the
        // finish event is posted.
        assertEquals(FeedbackActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertNull(shownDialogWith(R.id.btnYes))
        EventBus.getDefault().post("FeedbackActivity_finish")
        assertTrue(shownDialogWith(R.id.btnYes)!!.isShowing)
        System.clearProperty(RestAPI.URL_SETTING)
    }

    @Test
    fun tappingALevelOpensItsTopicScreen() {
        val home = AppStart.launchHome()
        // Row 1 is the second level, A2, so the topic screen gets level 2 and its name.
        home.findViewById<RecyclerView>(R.id.rvLevels).getChildAt(1).performClick()

        val topic = shadowOf(home).nextStartedActivity
        assertEquals(TopicActivity::class.java.name, topic.component!!.className)
        assertEquals(2, topic.getIntExtra("level", 0))
        assertEquals("A2", topic.getStringExtra("title"))
    }

    @Test
    fun withBothPositionsSavedEachNoClosesItsOwnDialog() {
        DatabaseAccess.getInstance().updateLastQuestion(2, 0, 3, 0, 2)
        DatabaseAccess.getInstance().updateLastQuestion(0, 1, 3, 1, 2)
        AppStart.launchHome()
        // These are the two dialogs with a No button, in the order shown: the mixed prompt first,
        // then the lesson prompt.
        val (mixed, lesson) = ShadowDialog.getShownDialogs().filter { it.findViewById<View>(R.id.btnNo) != null }
        mixed.findViewById<TextView>(R.id.btnNo).performClick()

        assertFalse(mixed.isShowing)
        assertTrue(lesson.isShowing)
        // Only the mixed position is cleared, and the lesson prompt stays open.
        assertNull(DatabaseAccess.getInstance().idLastQuestionMixed())
    }

    @Test
    fun aPushWithoutItsStatusStillOpensTheFeedbackScreen() {
        System.setProperty(RestAPI.URL_SETTING, "http://127.0.0.1:9/api/")
        val push = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("notifi", true).putExtra("id_feedback", "7")
        val home = Robolectric.buildActivity(MainActivity::class.java, push).setup().get()

        val feedback = shadowOf(home).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
        // The feedback id from the push reaches FeedbackActivity even without a status extra.
        assertEquals("7", feedback.getStringExtra("id_feedback"))
        System.clearProperty(RestAPI.URL_SETTING)
    }

    @Test
    fun aRowThatShowedGrammarLessonsOpensItsLevelWhenTheTitleIsTapped() {
        val home = AppStart.launchHome()
        val levels = home.findViewById<RecyclerView>(R.id.rvLevels)
        val adapter = levels.adapter as LevelsAdapter
        // The last row is the Grammar Lessons entry, bound at position itemCount - 1.
        val holder = levels.findViewHolderForAdapterPosition(adapter.itemCount - 1) as LevelsAdapter.LevelViewholer
        assertEquals("Grammar Lessons", holder.tvTitleLevel.text.toString())
        // Rebinds that holder as row 0, the A1 level, so the tap must follow the newest binding.
        adapter.onBindViewHolder(holder, 0)
        val x = holder.itemView.width / 2f
        val y = holder.itemView.height / 2f
        // A real down and up at the row's centre, 50 ms apart, so the row's own touch handling
        // runs rather than performClick.
        holder.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        holder.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()

        val topic = shadowOf(home).nextStartedActivity
        assertEquals(TopicActivity::class.java.name, topic.component!!.className)
        // Level 1 is opened, not Grammar Lessons.
        assertEquals(1, topic.getIntExtra("level", 0))
    }
}
