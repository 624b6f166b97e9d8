/*
 * Every test starts from freshApp, so each one uses a newly initialised app and database instance.
 * The first test reads the bundled course through the queries the screens use. The second writes
 * progress, starts the app again, expects the progress kept, then undoes it. The others cover
 * right-answer flags, pruning of file records and a Parcel round-trip of a version response.
 */
package com.renvevan.uiapp.data.database

import android.content.Context
import android.os.Parcel
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.data.model.DataRespone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseAccessTest {

    private lateinit var context: Context
    private lateinit var db: DatabaseAccess

    @Before
    fun setUp() {
        context = AppStart.freshApp()
        // Taken after freshApp so the instance belongs to this test's context.
        db = DatabaseAccess.getInstance()
    }

    @Test
    fun courseContentComesBackAsTheScreensAskForIt() {
        val levels = db.level
        assertEquals(listOf("A1", "A2"), levels.map { it.levelName })
        assertEquals(2, db.getCountLevelByLevelId(levels[0].levelID))

        val topics = db.getTopicsByLevel(1)
        assertEquals(listOf(1, 2), topics.map { it.topicID })
        // On a topic, levelName holds the level's number as text, "1", not the level name "A1".
        assertEquals("1", topics[0].levelName)
        assertEquals("artikel_de.html", topics[0].lessons)
        assertEquals("artikel_en.html", topics[0].lessonsEn)
        assertEquals(listOf("artikel_de.html", "perfekt_de.html"), db.getLessons().map { it.lessons })
        // open throws if the English lesson file is missing under assets/html, so this proves the
        // stored name points at a real asset.
        context.assets.open("html/" + db.getLessons()[1].lessonsEn).close()

        val lessons = db.getLessonByTopic(1)
        assertEquals(listOf("Lesson 1", "Lesson 2"), lessons.map { it.lessonName })
        val questions = db.getQuesionByLesson(lessons[0].lessonID)
        assertEquals(lessons[0].totalQuiz, questions.size)
        assertEquals("Der", questions[0].exerciseOption1)
        assertEquals(1, questions[0].exerciseAnswer)
        // A missing third option comes back as an empty string, not null.
        assertEquals("", questions[2].exerciseOption3)
        assertEquals(1, questions[0].topicId)

        val mixed = db.getMixedByLevel(2)
        assertEquals(1, mixed.size)
        assertEquals("A2", mixed[0].levelName)
        val mixedQuestions = db.getQuesionByMixed(mixed[0].mixedID)
        assertEquals(mixed[0].totalQuestion, mixedQuestions.size)
        assertEquals("Mixed 1", mixedQuestions[0].mixedName)
    }

    @Test
    fun progressIsStoredInTheUserDatabaseAndSurvivesARestart() {
        db.addBookMarkInQuestion(3, 1)
        // Marked wrong twice, the question still counts once: level 1 then has one wrong question,
        // and topic 1 is listed once.
        db.updateWrongInQuestion(5, 1)
        db.updateWrongInQuestion(5, 1)
        // The second answer count for lesson 1 replaces the first, so 4 is read back, not 3 or 7.
        db.inserAnswerLesson(1, 3)
        db.inserAnswerLesson(1, 4)
        db.updateLastQuestion(0, 2, 3, 1, 2)

        AppStart.freshApp() // a new start runs onUpgrade(db, 0, 0) on the user database
        db = DatabaseAccess.getInstance()

        assertEquals(1, db.getCountBookmarks(1))
        assertEquals(1, db.getQuesionByLesson(1)[2].bookMarks)
        assertEquals(listOf(3), db.getQuesionBookMarksByTopicId(1).map { it.exerciseID })
        assertEquals(listOf(1), db.getTopicsWrongByLevel(1).map { it.topicID })
        assertEquals(1, db.getCountQuestionWrong(1))
        assertEquals(4, db.getLessonByTopic(1)[0].numberAnswer)
        assertEquals(4, db.getNumberAnswerLessonId(1))
        assertEquals(2, db.idLastQuestionTopic())
        assertEquals(3, db.getLastQuestionTopic(2)!!.lastPosition)

        db.deleteBookMarkInQuestion(3)
        // Repeating the call with 0 in place of 3 removes the saved position, so
        // getLastQuestionTopic then returns null.
        db.updateLastQuestion(0, 2, 0, 1, 0)
        assertEquals(0, db.getCountBookmarks(0))
        assertNull(db.getLastQuestionTopic(2))
    }

    @Test
    fun rightAnswerFlagsMatchTheIdsTheyWereStoredUnder() {
        // Stored as (1, 0, 5) but checked as (5, 0, 1): the check methods take the same ids in
        // reverse order.
        db.inserIdRightAnswer(1, 0, 5, false)
        assertTrue(db.isCheckIdRightAnswer(5, 0, 1))
        assertTrue(db.isCheckShowAds(5, 0, 1))
        // Setting the flag to true turns isCheckShowAds from true to false for the same ids.
        db.updateIdRightAnswer(1, 0, 5, true)
        assertEquals(false, db.isCheckShowAds(5, 0, 1))
    }

    @Test
    fun oldFileRecordsGoWhileTheLessonsFilesStay() {
        db.addFile(DataRespone.Urls().apply { title = "artikel_de.html"; file_version = "2" })
        db.addFile(DataRespone.Urls().apply { title = "old_de.html"; file_version = "1" })
        // Expected to drop old_de.html, which no lesson names, and keep artikel_de.html, which the
        // lesson list contains.
        db.checkFileOld()
        assertEquals(listOf("artikel_de.html"), db.getFile().map { it.name_file })
    }

    @Test
    fun aVersionResponseWithUrlsTravelsWholeInAParcel() {
        val response = DataRespone()
        response.msg = "new files"
        response.urls.add(DataRespone.Urls().apply { title = "artikel_de.html"; file_version = "2" })
        val parcel = Parcel.obtain()
        // writeSerializable needs DataRespone and its nested Urls to be Serializable; otherwise it
        // throws.
        parcel.writeSerializable(response)
        // Rewinds the parcel so the read starts at what was just written.
        parcel.setDataPosition(0)
        val back = parcel.readSerializable() as DataRespone
        assertEquals("new files", back.msg)
        assertEquals("artikel_de.html", back.urls[0].title)
    }
}
