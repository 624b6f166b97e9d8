/*
 * Exercises the quiz screen end to end. Each test reaches ListQuizActivity the way a user would:
 * home, level, topic, exercise grid or bookmarks tab, and the continue dialog on a fresh start.
 * Along the way, a chain of started intents is turned into activities by hand. The tests check
 * answer colouring, sounds, bookmarks, wrong lists, saved positions, results, retakes and
 * experience, reading some of these from the screen and others from DatabaseAccess and
 * SharePreferencesManager. Sounds are counted through every ShadowMediaPlayer created, which setUp
 * hooks before any quiz opens.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.nsfeedback.ui.FeedbackActivity
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.expuser.ComplimentFragment
import com.renvevan.uiapp.ui.lessons.LessonsActivity
import com.renvevan.uiapp.ui.topic.QuizPackageActivity
import com.renvevan.uiapp.ui.topic.TopicActivity
import com.renvevan.uiapp.utils.SharePreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ListQuizActivityTest {

    /**
     * A getter, so getInstance() runs on every use and returns the instance that exists after
     * setUp, not one captured when the test object was built.
     */
    private val db get() = DatabaseAccess.getInstance()
    /**
     * Every media player the app creates, in creation order; tests count sounds by its size and
     * read each player's source and state.
     */
    private val players = ArrayList<ShadowMediaPlayer>()

    // Sample content: topic 1 "Artikel" (level 1) has lesson 1 (questions 1-4, right options
    // 1,2,1,2) and lesson 2 (questions 5-8, right options 3,2,1,4).
    private val rightLesson1 = listOf(1, 2, 1, 2)

    @Before
    fun setUp() {
        AppStart.freshApp()
        // Every data source reports a 200 ms duration and no preparation delay, so a played sound
        // completes within the one second the first test idles for.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds the activity, runs setup (create, start, resume), then idles; it returns the
     * controller so tests can drive the lifecycle later.
     */
    private fun <T : Activity> start(intent: Intent, type: Class<T>) =
        Robolectric.buildActivity(type, intent).setup().also { idle() }

    /** Level A1 from the home screen, as the user opens it. */
    private fun openLevel(): TopicActivity {
        val home = AppStart.launchHome()
        home.findViewById<RecyclerView>(R.id.rvLevels).getChildAt(0).performClick()
        return start(shadowOf(home).nextStartedActivity, TopicActivity::class.java).get()
    }

    /** Lesson [index] of topic Artikel, opened from its exercise grid. */
    private fun openLesson(index: Int = 0): ActivityController<ListQuizActivity> {
        val topic = openLevel()
        // Row 0 of the topic list is the MIXED entry, so Artikel is row 1.
        topic.row(R.id.rvTopickPackage, 1).performClick()
        val grid = start(shadowOf(topic).nextStartedActivity, QuizPackageActivity::class.java).get()
        // Row 0 of the grid is the topic's explanation entry, so lesson index i sits at row i + 1.
        grid.row(R.id.rvTopick, index + 1).performClick()
        return start(shadowOf(grid).nextStartedActivity, ListQuizActivity::class.java)
    }

    /** Yes in the continue dialog of a new start: through the topic screen and grid to the saved lesson. */
    private fun resume(): ActivityController<ListQuizActivity> {
        val home = AppStart.launchHome()
        // More than one dialog may have been shown on the home screen; this picks the last one
        // still showing that has a Yes button.
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.btnYes) != null }
            .findViewById<View>(R.id.btnYes).performClick()
        // Advancing the clock one second lets delayed tasks posted after Yes run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // From here each screen starts the next one by itself, with no taps, so the chain only
        // reads each nextStartedActivity.
        val topic = start(shadowOf(home).nextStartedActivity, TopicActivity::class.java).get()
        val grid = start(shadowOf(topic).nextStartedActivity, QuizPackageActivity::class.java).get()
        return start(shadowOf(grid).nextStartedActivity, ListQuizActivity::class.java)
    }

    /** The quiz over topic Artikel's bookmarked questions, from the level's Bookmarks tab. */
    private fun openBookmarks(): ActivityController<ListQuizActivity> {
        val topic = openLevel()
        topic.findViewById<View>(R.id.btnTabBookmarks).performClick()
        idle()
        topic.row(R.id.rvBookMarks, 0).performClick()
        return start(shadowOf(topic).nextStartedActivity, ListQuizActivity::class.java)
    }

    /**
     * Scrolling to i and then idling makes the row's holder laid out; without that,
     * findViewHolderForAdapterPosition returns null for off-screen rows.
     */
    private fun Activity.row(id: Int, i: Int): View {
        val list = findViewById<RecyclerView>(id)
        list.scrollToPosition(i)
        idle()
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun ListQuizActivity.answer(option: Int) {
        // Options are 1-based, as in the right-option lists, while adapter rows are 0-based.
        row(R.id.rvAnswer, option - 1).performClick()
        idle()
    }

    private fun ListQuizActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun ListQuizActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The drawable resource id the background was inflated from, so it can be compared with
     * R.drawable ids.
     */
    private fun View.bg() = shadowOf(background).createdFromResId

    /**
     * Cell i of the progress strip; the background of its tvPos1 shows that question's state.
     */
    private fun ListQuizActivity.cell(i: Int) = row(R.id.rvList, i).findViewById<TextView>(R.id.tvPos1).bg()

    /** Answers every question with the given options, pressing Next (FINISH last) after each. */
    private fun ListQuizActivity.answerAll(options: List<Int>) = options.forEach { answer(it); click(R.id.btnNext) }

    /**
     * Question 1's right option is 1, so answering 2 should mark the choice wrong and the right
     * row right, show a cross, colour progress cell 0 wrong, store question 1 as wrong and play
     * the wrong sound once.
     */
    @Test
    fun answeringColoursTheChoiceStoresItAndPlaysItsSound() {
        val quiz = openLesson().get()
        assertEquals("___ Hund ist groß.", quiz.text(R.id.tvQuizContent))
        quiz.answer(2)

        assertEquals(R.drawable.shape_answer_wrong, quiz.row(R.id.rvAnswer, 1).bg())
        assertEquals(R.drawable.shape_answer_right, quiz.row(R.id.rvAnswer, 0).bg())
        assertEquals(R.drawable.ic_cross, shadowOf(quiz.row(R.id.rvAnswer, 1)
            .findViewById<android.widget.ImageView>(R.id.imgCheck).drawable).createdFromResId)
        assertEquals(R.drawable.shape_answer_wrong, quiz.cell(0))
        assertEquals(listOf(1), db.getQuesionWrongByTopicId(1).map { it.exerciseID })
        assertEquals(listOf(R.raw.wrong), players.map { it.sourceResId })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(ShadowMediaPlayer.State.END, players[0].state)

        // no sound once the "sound" setting is off
        quiz.click(R.id.btnNext)
        // Sound is turned off after Next and before question 2 is answered; option 2 is right
        // there, so cell 1 turns right while the player count stays at 1.
        SharePreferencesManager.getInstance().setValue("sound", false)
        quiz.answer(2)
        assertEquals(R.drawable.shape_answer_right, quiz.cell(1))
        assertEquals(1, players.size)
    }

    @Test
    fun aRightAnswerInTheWrongTabQuizTakesTheQuestionOff() {
        // Puts questions 1 and 2 on topic 1's wrong list, so the Wrong quiz holds two questions.
        db.updateWrongInQuestion(1, 1)
        db.updateWrongInQuestion(2, 1)
        // as the Wrong tab opens it for a subscriber (an unpaid user gets the upgrade dialog)
        val topic = db.getTopicsByLevel(1)[0]
        val home = AppStart.launchHome()
        // Starts the quiz directly with type 3, the type used here for the Wrong tab quiz, instead
        // of going through the tab.
        ListQuizActivity.start(home, topic.topicName, topic.topicID, topic.levelName, 3, false, "", "", "")
        val quiz = start(shadowOf(home).nextStartedActivity, ListQuizActivity::class.java).get()
        assertEquals("1 /2", quiz.text(R.id.tvCountQuiz))
        // Option 1 is right for question 1, so it leaves the wrong list and only question 2
        // remains.
        quiz.answer(1)
        assertEquals(listOf(2), db.getQuesionWrongByTopicId(1).map { it.exerciseID })
    }

    /**
     * Six questions are bookmarked; the first four get their right options 1, 2, 1, 2 and question
     * 5 gets its right option 3, making five right in a row.
     */
    @Test
    fun fiveRightInARowCongratulateAndTheReviewShowsQuestionFive() {
        (1..6).forEach { db.addBookMarkInQuestion(it, 1) }
        val quiz = openBookmarks().get()
        val shown = ShadowDialog.getLatestDialog()
        listOf(1, 2, 1, 2).forEach { quiz.answer(it); quiz.click(R.id.btnNext) }
        // The same latest dialog means nothing new appeared after four right answers in a row.
        assertSame(shown, ShadowDialog.getLatestDialog())
        quiz.answer(3)
        val congratulations = ShadowDialog.getLatestDialog()
        assertEquals("Congratulations", congratulations.findViewById<TextView>(R.id.tvNotice).text.toString())
        // Cancelling the dialog lets later clicks reach the activity.
        congratulations.cancel()
        quiz.click(R.id.btnNext)
        assertEquals("FINISH", quiz.text(R.id.btnNext))
        quiz.answer(1)
        quiz.click(R.id.btnNext)

        // Only five correct, so the answer 1 given to question 6 counts as wrong.
        assertEquals("Correct : 5", quiz.text(R.id.tvCorrect))
        quiz.click(R.id.btnCheckAnswers)
        assertEquals("Ich habe ___ Bruder.", quiz.row(R.id.rvResultAnswers, 5).findViewById<TextView>(R.id.textView8).text.toString())
        // The review has seven rows for six questions, whereas the lesson review in a later test
        // has four rows for four.
        assertEquals(7, quiz.findViewById<RecyclerView>(R.id.rvResultAnswers).adapter!!.itemCount)
    }

    @Test
    fun lessonExplanationAndReportOpenFromTheQuestion() {
        val quiz = openLesson().get()
        quiz.click(R.id.btnLessons)
        // The shadow records the started activity, so the intent can be checked without launching
        // it.
        val lesson = shadowOf(quiz).nextStartedActivity
        assertEquals(LessonsActivity::class.java.name, lesson.component!!.className)
        assertEquals("artikel_de.html", lesson.getStringExtra("url"))

        quiz.answer(1)
        // The explanation is opened only after answering.
        quiz.click(R.id.btnExplanation)
        assertEquals(View.VISIBLE, quiz.findViewById<View>(R.id.view_explanation).visibility)
        assertEquals("Hund ist maskulin: der Hund.", quiz.text(R.id.tvExplanation))
        quiz.click(R.id.tvEnglish)
        assertEquals("Hund (dog) is masculine: der Hund.", quiz.text(R.id.tvExplanation))

        quiz.click(R.id.btnSendReport)
        // Send in the report dialog should start FeedbackActivity with the action "explanation".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend).performClick()
        val feedback = shadowOf(quiz).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
        assertEquals("explanation", feedback.action)
    }

    @Test
    fun bookmarkAndUnbookmarkAQuestion() {
        val quiz = openLesson().get()
        quiz.click(R.id.btnAddBookMark)
        assertEquals("Bookmarked", quiz.text(R.id.btnAddBookMark))
        assertEquals(listOf(1), db.getQuesionBookMarksByTopicId(1).map { it.exerciseID })
        quiz.click(R.id.btnAddBookMark)
        assertEquals("Bookmark", quiz.text(R.id.btnAddBookMark))
        assertTrue(db.getQuesionBookMarksByTopicId(1).isEmpty())
    }

    /**
     * Ten bookmarks are placed on topic 2 (questions 9 to 18), so a free user adding one more in
     * topic 1 is refused: the label stays, topic 1 has no bookmarks, and the upgrade dialog opens.
     */
    @Test
    fun aFreeUserPastTenBookmarksIsOfferedTheUpgrade() {
        (9..18).forEach { db.addBookMarkInQuestion(it, 2) }
        val quiz = openLesson().get()
        quiz.click(R.id.btnAddBookMark)
        assertEquals("Bookmark", quiz.text(R.id.btnAddBookMark))
        assertTrue(db.getQuesionBookMarksByTopicId(1).isEmpty())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Upgrade", dialog.findViewById<TextView>(R.id.btnAgree).text.toString())
        dialog.findViewById<View>(R.id.btnAgree).performClick()
        idle()
        // Agree in that dialog should lead to the package choice dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPackage1).isShown)
    }

    @Test
    fun nextMovesOnTheLastSaysFinishAndBackAsksOnceAnswered() {
        val quiz = openLesson().get()
        quiz.answer(1)
        quiz.click(R.id.btnNext)
        assertEquals("___ Katze schläft.", quiz.text(R.id.tvQuizContent))
        quiz.answer(2); quiz.click(R.id.btnNext)
        quiz.answer(1); quiz.click(R.id.btnNext)
        assertEquals("FINISH", quiz.text(R.id.btnNext))

        // the back arrow (Robolectric's onBackPressed finishes past the activity's finish())
        quiz.click(R.id.btnBack)
        // The activity is not finishing yet, because an answered quiz asks for confirmation first.
        assertFalse(quiz.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun leavingMidwayResumesThereWithTheEarlierAnswersCounted() {
        // A var, because each resume hands back a new controller.
        var controller = openLesson()
        controller.get().answer(1); controller.get().click(R.id.btnNext)
        controller.get().answer(1); controller.get().click(R.id.btnNext)
        // Destroying the activity midway should store the position, which is 2 after two answers.
        controller.pause().stop().destroy()
        assertEquals(2, db.getLastQuestionTopic(1)!!.lastPosition)

        controller = resume()
        // The resumed quiz shows question 3, the first one not yet answered.
        assertEquals("___ Kind spielt.", controller.get().text(R.id.tvQuizContent))
        controller.get().answer(1); controller.get().click(R.id.btnNext)
        controller.pause().stop().destroy()

        val quiz = resume().get()
        quiz.answer(2); quiz.click(R.id.btnNext)
        // Right options are 1, 2, 1, 2 and the answers over three sessions were 1, 1, 1, 2, so
        // question 2 is the one wrong: 3 correct and 1 incorrect.
        assertEquals("Correct : 3", quiz.text(R.id.tvCorrect))
        assertEquals("Incorrect : 1", quiz.text(R.id.textView7))

        // taking the test again counts only the new answers
        quiz.click(R.id.btnTest)
        quiz.answerAll(rightLesson1)
        assertEquals("Correct : 4", quiz.text(R.id.tvCorrect))
    }

    @Test
    fun resultStoresTheScoreReviewsRetakesCleanAndMovesToTheNextLesson() {
        val quiz = openLesson().get()
        // Against right options 1, 2, 1, 2 only question 2 is wrong, giving 3 of 4, which is 75 %.
        quiz.answerAll(listOf(1, 1, 1, 2))

        assertEquals("75 %", quiz.text(R.id.textView5))
        assertEquals("Correct : 3", quiz.text(R.id.tvCorrect))
        assertEquals("Incorrect : 1", quiz.text(R.id.textView7))
        assertEquals(3, db.getLessonByTopic(1)[0].numberAnswer)
        // The test expects no previous-lesson button on lesson 1's result.
        assertEquals(View.GONE, quiz.findViewById<View>(R.id.viewBtnPrevious).visibility)

        quiz.click(R.id.btnCheckAnswers)
        assertEquals(4, quiz.findViewById<RecyclerView>(R.id.rvResultAnswers).adapter!!.itemCount)
        // Row 1 of the review is question 2, the wrong one, shown with the red cross.
        assertEquals(R.drawable.ic_cross_red, shadowOf(quiz.row(R.id.rvResultAnswers, 1)
            .findViewById<android.widget.ImageView>(R.id.imageView4).drawable).createdFromResId)
        quiz.click(R.id.btnTest)

        // After btnTest is pressed twice the first question shows again, with every progress cell
        // back to the grey unanswered shape.
        quiz.click(R.id.btnTest)
        assertEquals("___ Hund ist groß.", quiz.text(R.id.tvQuizContent))
        assertEquals((0..3).map { R.drawable.shape_gey2_rd500 }, (0..3).map { quiz.cell(it) })
        quiz.answerAll(rightLesson1)

        // Next on lesson 1's result should open lesson 2, whose right options are 3, 2, 1, 4.
        quiz.click(R.id.btnNext)
        assertEquals("Lesson 2", quiz.text(R.id.tvTitleView))
        assertEquals("Ich habe ___ Bruder.", quiz.text(R.id.tvQuizContent))
        quiz.answerAll(listOf(3, 2, 1, 4))
        // Lesson 2 is the topic's last lesson, so its result has no next-lesson button, and More
        // exercises finishes the screen.
        assertEquals(View.GONE, quiz.findViewById<View>(R.id.viewBtnNext).visibility)
        quiz.click(R.id.btnMoreExercies)
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun passingALessonAddsExperienceAndLevelsUpPastTheThreshold() {
        // level 2: 7 of the 10 experience points it needs; a passed lesson gives 5
        val prefs = SharePreferencesManager.getInstance()
        prefs.setValue("save_exp_user", 10)
        prefs.setValue("exp_user", 7)
        prefs.setValue("level_attendance", 2)
        val quiz = openLesson().get()
        quiz.answerAll(rightLesson1)
        assertEquals("100 %", quiz.text(R.id.textView5))
        // A real-time wait and two seconds on the looper clock both pass before the compliment
        // fragment is looked up.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val compliment = quiz.supportFragmentManager.findFragmentByTag("commendFragment") as ComplimentFragment
        // 7 + 5 = 12 reaches the 10 needed, so the level goes from 2 to 3, 12 - 10 = 2 points
        // carry over, and the next threshold becomes 15.
        assertEquals(listOf(3, 2, 15), listOf("level_attendance", "exp_user", "save_exp_user").map { prefs.getValue(it, 0) })
        compliment.dialog!!.findViewById<View>(R.id.btnClose).performClick()
        idle()
        assertTrue(db.isCheckIdRightAnswer(1, 0, 1))
    }

    @Test
    fun aBookmarkQuizKeepsTheSavedMixedPosition() {
        // Saves a mixed-quiz position of 2 for level 1 before the bookmark quiz runs, so the test
        // can check that the bookmark quiz leaves it unchanged.
        db.updateLastQuestion(1, 0, 2, 0, 1)
        db.addBookMarkInQuestion(1, 1)
        val quiz = openBookmarks().get()
        quiz.answer(1)
        quiz.click(R.id.btnNext)
        assertNotNull(db.getLastQuestionMixed(1))
        assertEquals(2, db.getLastQuestionMixed(1)!!.lastPosition)
    }
}
