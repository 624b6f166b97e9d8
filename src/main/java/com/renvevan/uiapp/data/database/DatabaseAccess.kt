/*
 * Reads course data and reads and writes learner progress across four SQLite databases, each
 * reached through its own SQLiteOpenHelper built in init. The main database holds levels, topics,
 * lessons, mixed sets and questions. The user database holds bookmarks, wrong answers, answer
 * counts, resume points and exercise positions; a file database records downloaded files with
 * their versions; a fourth holds saved days and right-answer and ad flags. One shared instance is
 * made by initializeInstance and fetched with getInstance, which throws until then. Most methods
 * open the database they need, query it, build models from columns by position, then close the
 * cursor and the database before returning; methods that merge user rows with main-database rows
 * keep both open and query the main one once per user row.
 */
package com.renvevan.uiapp.data.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import android.util.Log

import com.renvevan.uiapp.constant.Constant
import com.renvevan.uiapp.custom.Mylog
import com.renvevan.uiapp.data.model.DataFile
import com.renvevan.uiapp.data.model.DataRespone
import com.renvevan.uiapp.data.model.english.LastQuestion
import com.renvevan.uiapp.data.model.english.Lesson
import com.renvevan.uiapp.data.model.english.Levels
import com.renvevan.uiapp.data.model.english.Mixed
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.utils.KeyApp

import java.util.ArrayList

/**
 * Each handle field keeps the last SQLiteDatabase its open method returned, including after close,
 * so between calls a handle is non-null but closed; any method using a handle must call the
 * matching open method first.
 */
class DatabaseAccess(context: Context) {

    /**
     * Nullable because resetDatabase clears it; it is set in init and read with !! by openDb.
     */
    var openHelper: SQLiteOpenHelper? = null

    /**
     * Built in init and never reassigned, so it is declared non-null, unlike the main and save-day
     * helpers.
     */
    var openUserHelper: DatabaseUserHelper

    var openFileHelper: DatabaseFileHelper

    /**
     * Backs the saved-days and right-answer tables used by inserDayUserSave through
     * isCheckShowAds.
     */
    var openSaveDayHelper: DatabaseUserSaveDayHelper? = null

    /**
     * Main-database handle, set by openDb and used only between openDb and closeDb.
     */
    var database: SQLiteDatabase? = null
    var databaseUser: SQLiteDatabase? = null
    var databaseFile: SQLiteDatabase? = null
    var dataUserSaveDayFile: SQLiteDatabase? = null



    companion object {
        /**
         * Shared instance, null until initializeInstance or resetDatabase assigns it.
         */
        var sInstance: DatabaseAccess? = null
        /**
         * Tables from here to tblTopics are queried through the main database handle.
         */
        private const val TABLE_NAME_QUESTIONE = "tblQuestion"
        private const val TABLE_NAME_LESSON = "tblLesson"
        private const val TABLE_NAME_LEVEL = "tblLevels"
        private const val TABLE_NAME_MIXED = "tblMixed"
        private const val TABLE_NAME_TOPICS = "tblTopics"
        /**
         * Answer-count, bookmark, wrong-answer and last-question tables live in the user database
         * and are reached through databaseUser.
         */
        private const val TABLE_NAME_LESSON_ANSER = "tblLessonNumberAnswer"
        private const val TABLE_NAME_MIXED_ANSER = "tblMixedNumberAnswer"
        private const val TABLE_NAME_TOPIC_BOOKMARKS = "tblBookMarksTopic"
        private const val TABLE_NAME_MIXED_BOOKMARKS = "tblBookMarksMixed"
        private const val TABLE_NAME_TOPIC_WRONG = "tblWrongTopic"
        private const val TABLE_NAME_MIXED_WRONG = "tblWrongMixed"
        private const val TABLE_NAME_PURCHASE = "tblPurchase"
        private const val TABLE_NAME_LAST_QUESTION_TOPIC = "tblLastQuestionTopic"
        private const val TABLE_NAME_LAST_QUESTION_MIXED = "tblLastQuestionMixed"
        /**
         * Lives in the file database; column 0 is the file name and column 1 its integer version.
         */
        private const val TABLE_NAME_FILE = "tblDowloadFile"
        /**
         * This table and the two right-answer tables are reached through dataUserSaveDayFile.
         */
        private const val TABLE_DATE_TABLE = "dateTable"
        private const val TABLE_RIGHT_ANSWER_LESSON_ID = "tblLessonID"
        private const val TABLE_RIGHT_ANSWER_MIXED_ID = "tblMixedID"

        /**
         * User-database table of per-topic exercise positions; column 0 is TopicID and column 1
         * ExercisePos.
         */
        private const val TABLE_LOCK_EXERCISE = "tblLockExercises"


        /**
         * Only the first call builds an instance; later calls ignore their context. A null context
         * throws at the !! only when an instance is actually created.
         */
        @Synchronized
        fun initializeInstance(context: Context?) {
            if (sInstance == null) {
                sInstance = DatabaseAccess(context!!)
            }
        }

         /**
          * Throws IllegalStateException until initializeInstance or resetDatabase has run.
          */
         @Synchronized fun getInstance(): DatabaseAccess{
            return sInstance ?: throw IllegalStateException(DatabaseAccess::class.java.simpleName + " is not initialized, call initializeInstance(..) method first.")
        }
    }

    /**
     * Clears this object's main helper and handle, then installs a newly built instance as the
     * singleton; references to this old object held elsewhere keep pointing at it, not at the new
     * one.
     */
    fun resetDatabase(context: Context?) {
        sInstance = null
        openHelper = null
        database = null
        // Khởi tạo lại instance của DatabaseAccess
        sInstance = DatabaseAccess(context!!)
    }



    /**
     * Builds all four helpers in one go, so each construction, including each resetDatabase,
     * creates fresh helper objects.
     */
    init {
        openHelper = DatabaseOpenHelper(context)
        openUserHelper = DatabaseUserHelper(context)
        openFileHelper = DatabaseFileHelper(context)
        openSaveDayHelper = DatabaseUserSaveDayHelper(context)
        // Reading writableDatabase opens the user database (creating it if needed) and hands it to
        // the helper's own onUpgrade with both versions 0, on every construction; whatever that
        // upgrade does runs here, outside SQLiteOpenHelper's version check.
        openUserHelper.onUpgrade(openUserHelper.writableDatabase, 0, 0)
        Log.d("DatabaseAccess"," ")
    }

    /**
     * SQLiteOpenHelper.getWritableDatabase reopens a database after close, so each open/close pair
     * below can be repeated freely.
     */
    fun openFileDb() {
        databaseFile = openFileHelper.writableDatabase
    }

    /**
     * The !! throws NullPointerException if openFileDb has never run on this instance.
     */
    fun closeFileDb() {
        databaseFile!!.close()
    }

    fun openDb() {
        database = openHelper!!.writableDatabase
    }

    fun closeDb() {
        database!!.close()
    }

    fun openDbUser() {
        databaseUser = openUserHelper.writableDatabase
    }

    fun closeDbUser() {
        databaseUser!!.close()
    }

    fun openDbUserSaveDay(){
        dataUserSaveDayFile = openSaveDayHelper!!.writableDatabase
    }
    fun closeDbUserSaveDay(){
        dataUserSaveDayFile!!.close()
    }
    /**
     * Counts topic rows in the given level; returns 0 if the count query yields no row.
     */
    fun getCountLevelByLevelId(levelID: Int): Int {
        val select = "SELECT count(*) from $TABLE_NAME_TOPICS  where LevelID =$levelID"
        openDb()
        val cursor = database!!.rawQuery(select, null)
        if (cursor.moveToFirst()) {
            // The also block closes the cursor and database after the count is read but before it
            // is returned.
            return cursor.getInt(0).also { cursor.close(); closeDb() }
        }
        cursor.close()
        closeDb()
        return 0
    }

    /**
     * Recomputed on every read: each access queries tblLevels and builds a new list from columns 0
     * (id), 1 (name) and 2 (file count).
     */
    val level: ArrayList<Levels>
        get() {
            val select = "select * from $TABLE_NAME_LEVEL"
            openDb()
            val cursor = database!!.rawQuery(select, null)
            val data = ArrayList<Levels>()
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt(0)
                    val name = cursor.getString(1)
                    val number_file = cursor.getInt(2)
                    val l = Levels(id, name, number_file)
                    data.add(l)
                    cursor.moveToNext()
                }
            }
            cursor.close()
            closeDb()
            return data
        }

    /**
     * The level id string is spliced into the query unquoted; returns column 1 of the first match,
     * or an empty string when no level matches.
     */
    fun getLevelName(level: String): String {
        val select = "select * from $TABLE_NAME_LEVEL where LevelID=$level"
        openDb()
        val cursor = database!!.rawQuery(select, null)
        if (cursor.moveToFirst()) {
            return cursor.getString(1).also { cursor.close(); closeDb() }
        }
        cursor.close()
        closeDb()
        return ""
    }



    /**
     * Topics for one level. Only the two listed package names read the extra lesson-file columns
     * (5, and 6 for English). Column 6 is read only for the second package. Any error reading
     * them is logged, and whatever was read so far is kept, so a schema without those columns
     * still loads with empty strings.
     */
    fun getTopicsByLevel(levelID: Int): ArrayList<Topics> {
        val select = "select * from $TABLE_NAME_TOPICS where LevelID = $levelID"
        openDb()
        val cursor = database!!.rawQuery(select, null)
        val data = ArrayList<Topics>()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                var lessonFile = ""
                var lessonFileEn = ""

                if (KeyApp.getInstance().PACKET_NAME == Constant.LEARN_ENGLISH || KeyApp.getInstance().PACKET_NAME == Constant.LEARN_GERMAN ) {
                    try {
                        lessonFile = cursor.getString(5) ?: ""
                        if (KeyApp.getInstance().PACKET_NAME == Constant.LEARN_GERMAN) {
                            lessonFileEn = cursor.getString(6) ?: ""
                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                    }

                }
                val l = Topics(
                    cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getInt(3), cursor.getString(3), lessonFile, lessonFileEn
                )

                data.add(l)
                cursor.moveToNext()
            }
        }
        cursor.close()
        closeDb()
        return data
    }

    /**
     * GROUP BY TopicID yields one bookmark row per topic, whose column 0 is the topic id, since
     * addBookMarkInQuestion stores the topic first. Each topic is then fetched from the main
     * database; ids with no topic row there are skipped, and lesson-file fields are left empty.
     */
    fun getTopicsBookmarksByLevel(levelID: Int): ArrayList<Topics> {
        var select = "select * from $TABLE_NAME_TOPIC_BOOKMARKS  where LevelID = $levelID GROUP BY TopicID"
        openDb()
        openDbUser()
        Mylog.log("getTopicsBookmarksByLevel",levelID.toString())
        // This query runs on the user database, while the per-topic lookups below run on the main
        // one, which is why both were opened.
        val cursor = databaseUser!!.rawQuery(select, null)
        val data = ArrayList<Topics>()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val topic_id = cursor.getInt(0)
                Mylog.log("getTopicsBookmarksByLevel", "topic_id:$topic_id")
                select = "select * from $TABLE_NAME_TOPICS  where   TopicID = $topic_id  "
                val cursor2 = database!!.rawQuery(select, null)
                if (cursor2.moveToFirst()) {
                    val l = Topics(
                        cursor2.getInt(0), cursor2.getString(1), cursor2.getInt(2),
                        cursor2.getInt(3), cursor2.getString(3), "", ""
                    )
                    data.add(l)
                }
                cursor2.close()
                cursor.moveToNext()
            }
        }
        cursor.close()
        closeDb()
        closeDbUser()
        return data
    }

    /**
     * Same flow as getTopicsBookmarksByLevel, but over wrong-answer rows, which
     * updateWrongInQuestion also stores topic-first.
     */
    fun getTopicsWrongByLevel(levelID: Int): ArrayList<Topics> {
        var select = "select * from $TABLE_NAME_TOPIC_WRONG  where LevelID = $levelID GROUP BY TopicID"
        openDb()
        openDbUser()
        Mylog.log("getTopicsWrongByLevel",levelID.toString())
        val cursor = databaseUser!!.rawQuery(select, null)
        val data = ArrayList<Topics>()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val topic_id = cursor.getInt(0)
                Mylog.log("getTopicsWrongByLevel", "topic_id:$topic_id")
                select = "select * from $TABLE_NAME_TOPICS  where   TopicID = $topic_id  "
                val cursor2 = database!!.rawQuery(select, null)
                if (cursor2.moveToFirst()) {
                    val l = Topics(
                        cursor2.getInt(0), cursor2.getString(1), cursor2.getInt(2),
                        cursor2.getInt(3), cursor2.getString(3), "", ""
                    )
                    data.add(l)
                }
                cursor2.close()
                cursor.moveToNext()
            }
        }
        cursor.close()
        closeDb()
        closeDbUser()
        return data
    }

    /**
     * Builds each mixed set from the main database but replaces column 5 with the user's saved
     * answer count from tblMixedNumberAnswer, 0 when the user has none; getMixedByMixedId instead
     * passes the main row's column 5.
     */
    fun getMixedByLevel(levelID: Int): ArrayList<Mixed> {
        val select = "select * from $TABLE_NAME_MIXED where LevelID = $levelID"
        openDb()
        openDbUser()
        val cursor = database!!.rawQuery(select, null)
        val data = ArrayList<Mixed>()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val id = cursor.getInt(0)
                val select1 = "select * from $TABLE_NAME_MIXED_ANSER where MixedID = $id"
                val cursor2 = databaseUser!!.rawQuery(select1, null)
                var number = 0
                if (cursor2.moveToFirst()) {
                    // Column 1 of an answer-count row is COUNT, written by inserAnswerMixed.
                    number = cursor2.getInt(1)
                }
                val l = Mixed(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    number,
                    cursor.getInt(6)
                )
                data.add(l)
                cursor2.close()
                cursor.moveToNext()
            }
        }
        cursor.close()
        closeDb()
        closeDbUser()

        return data
    }


    /**
     * Counts lesson rows for a topic, 0 if the query yields no row.
     */
    fun getCountLessonByTopic(topicID: Int): Int {
        val select = "SELECT count(*) from $TABLE_NAME_LESSON  where TopicID =$topicID"
        openDb()
        val cursor = database!!.rawQuery(select, null)
        if (cursor.moveToFirst()) {
            return cursor.getInt(0).also { cursor.close(); closeDb() }
        }
        cursor.close()
        closeDb()
        return 0
    }
    /**
     * Like getMixedByLevel: column 4 of each lesson row is replaced by the saved count from
     * tblLessonNumberAnswer, 0 when none exists, while getLessonByIdLesson passes column 4 as
     * stored.
     */
    fun getLessonByTopic(topicID: Int): ArrayList<Lesson> {
        val select = "select * from $TABLE_NAME_LESSON where TopicID = $topicID"
        openDb()
        openDbUser()
        val cursor = database!!.rawQuery(select, null)
        val data = ArrayList<Lesson>()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val id = cursor.getInt(0)
                val select1 = "select * from $TABLE_NAME_LESSON_ANSER where LessonID = $id"
                val cursor2 = databaseUser!!.rawQuery(select1, null)
                var number = 0
                if (cursor2.moveToFirst()) {
                    number = cursor2.getInt(1)
                }
                val l = Lesson(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    number, cursor.getInt(5)
                )
                data.add(l)
                cursor2.close()
                cursor.moveToNext()
            }
        }
        cursor.close()
        closeDb()
        closeDbUser()
        return data
    }

    /**
     * The saved answer count of one lesson from the user database, or 0.
     */
    fun getNumberAnswerLessonId(lessonID: Int): Int {
        openDbUser()
        val cursor = databaseUser!!.rawQuery("select * from $TABLE_NAME_LESSON_ANSER where LessonID = ?", arrayOf(lessonID.toString()))
        var number = 0
        if (cursor.moveToFirst()) {
            number = cursor.getInt(1)
        }
        cursor.close()
        closeDbUser()
        return number
    }

    /**
     * Keeps the last matching row, and the final !! throws NullPointerException when no lesson has
     * this id.
     */
    fun getLessonByIdLesson(id: Int): Lesson {

        val select = "select * from $TABLE_NAME_LESSON where LessonID = $id"
        openDb()
        val cursor = database!!.rawQuery(select, null)
        var lesson: Lesson? = null
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {

                lesson = Lesson(
                    cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getInt(5)
                )
                cursor.moveToNext()
            }
        }
        cursor.close()
        closeDb()
        return lesson!!
    }

    /**
     * The three trailing arguments are fixed 0, the bookmark flag and 0; the flag is 1 when any
     * bookmark row in any topic names this question's column 4, else 0.
     */
    fun getQuesionByMixed(mixedID: Int): ArrayList<Question> {

        openDb()
        val data: ArrayList<Question> = ArrayList<Question>()
        val selectcol = "SELECT * FROM $TABLE_NAME_QUESTIONE where MixedID=$mixedID"
        val cursor = database!!.rawQuery(selectcol, null)
        // The result of moveToFirst is not checked; on an empty cursor isAfterLast is already
        // true, so the loop is skipped and an empty list is returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            // Runs one user-database query per question row while the main database stays open.
            val isbookmarks = checkIsBookmarksByQuestionId(cursor.getInt(4))
            val n = Question(
                cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                cursor.getString(3), cursor.getInt(4), cursor.getString(5),
                cursor.getString(6), cursor.getString(7), cursor.getString(8),
                cursor.getString(9), cursor.getInt(10), cursor.getString(11),
                cursor.getString(12), cursor.getString(13), cursor.getInt(14),
                cursor.getInt(15), cursor.getString(16), cursor.getString(17),
                cursor.getString(18), 0, isbookmarks, 0
            )
            data.add(n)
            cursor.moveToNext()
        }
        cursor.close()

        closeDb()
        return data
    }

    /**
     * Same column mapping and bookmark lookup as getQuesionByMixed, filtered by LessonID instead
     * of MixedID.
     */
    fun getQuesionByLesson(lessonId: Int): ArrayList<Question> {

        openDb()
        val data: ArrayList<Question> = ArrayList<Question>()
        val selectcol = "SELECT * FROM $TABLE_NAME_QUESTIONE where LessonID=$lessonId"
        val cursor = database!!.rawQuery(selectcol, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val isbookmarks = checkIsBookmarksByQuestionId(cursor.getInt(4))
            val n = Question(
                cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                cursor.getString(3), cursor.getInt(4), cursor.getString(5),
                cursor.getString(6), cursor.getString(7), cursor.getString(8),
                cursor.getString(9), cursor.getInt(10), cursor.getString(11),
                cursor.getString(12), cursor.getString(13), cursor.getInt(14),
                cursor.getInt(15), cursor.getString(16), cursor.getString(17),
                cursor.getString(18), 0, isbookmarks, 0
            )
            data.add(n)
            cursor.moveToNext()
        }
        cursor.close()
        closeDb()
        return data
    }

    /**
     * Column 1 of a bookmark row is the question id stored by addBookMarkInQuestion; it is matched
     * against ExerciseID in tblQuestion and only the first hit is used. Every question found here
     * gets bookmark flag 1 without a further lookup, and bookmark rows with no matching question
     * are skipped.
     */
    fun getQuesionBookMarksByTopicId(topicId: Int): ArrayList<Question> {
        openDb()
        openDbUser()
        val data = ArrayList<Question>()
        val selectID = "select * from $TABLE_NAME_TOPIC_BOOKMARKS where TopicID =$topicId"
        val cursor = databaseUser!!.rawQuery(selectID, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val exerciseId = cursor.getInt(1)
                val selectcol = "SELECT * FROM $TABLE_NAME_QUESTIONE where ExerciseID=$exerciseId "
                val cursor2 = database!!.rawQuery(selectcol, null)
                if (cursor2.moveToFirst()) {
                    val n = Question(
                        cursor2.getString(0), cursor2.getString(1), cursor2.getInt(2),
                        cursor2.getString(3), cursor2.getInt(4), cursor2.getString(5),
                        cursor2.getString(6), cursor2.getString(7), cursor2.getString(8),
                        cursor2.getString(9), cursor2.getInt(10), cursor2.getString(11),
                        cursor2.getString(12), cursor2.getString(13), cursor2.getInt(14),
                        cursor2.getInt(15), cursor2.getString(16), cursor2.getString(17),
                        cursor2.getString(18), 0, 1, 0
                    )
                    data.add(n)
                }
                cursor2.close()
                cursor.moveToNext()
            }
        }
        cursor.close()
        closeDb()
        closeDbUser()
        return data
    }

    fun checkIsBookmarksByQuestionId(questionId: Int): Int {

        openDbUser()
        val selectcol =
            "SELECT * FROM $TABLE_NAME_TOPIC_BOOKMARKS where QuestionID = $questionId"
        val cursor2 = databaseUser!!.rawQuery(selectcol, null)
        return (if (cursor2.moveToFirst()) {
            1
        } else {
            0
        }).also { cursor2.close() }
    }

    /**
     * Same flow as getQuesionBookMarksByTopicId over wrong-answer rows, except the bookmark flag
     * is looked up for each question found, since a wrong answer may or may not also be
     * bookmarked.
     */
    fun getQuesionWrongByTopicId(topicId: Int): ArrayList<Question> {
        openDb()
        openDbUser()
        val data = ArrayList<Question>()
        val selectID = "select * from $TABLE_NAME_TOPIC_WRONG where TopicID =$topicId"
        val cursor = databaseUser!!.rawQuery(selectID, null)

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val exerciseId = cursor.getInt(1)

                val selectcol = "SELECT * FROM $TABLE_NAME_QUESTIONE where ExerciseID=$exerciseId "
                val cursor2 = database!!.rawQuery(selectcol, null)

                if (cursor2.moveToFirst()) {
                    val isbookmarks = checkIsBookmarksByQuestionId(cursor2.getInt(4))

                    val n = Question(
                        cursor2.getString(0), cursor2.getString(1), cursor2.getInt(2),
                        cursor2.getString(3), cursor2.getInt(4), cursor2.getString(5),
                        cursor2.getString(6), cursor2.getString(7), cursor2.getString(8),
                        cursor2.getString(9), cursor2.getInt(10), cursor2.getString(11),
                        cursor2.getString(12), cursor2.getString(13), cursor2.getInt(14),
                        cursor2.getInt(15), cursor2.getString(16), cursor2.getString(17),
                        cursor2.getString(18), 0, isbookmarks, 0
                    )

                    data.add(n)
                }
                cursor2.close()
                cursor.moveToNext()
            }
        }
        cursor.close()

        closeDb()
        closeDbUser()
        return data
    }

    /**
     * The level is looked up from the topic, giving 0 when the topic has no row, and stored with
     * the bookmark so the level-based counts and lists can filter on it.
     */
    fun addBookMarkInQuestion(questionId: Int, topicId: Int, type: Int = 0) {
        openDbUser()
        // getLevelIdByTopicId opens and closes the main database while the user database stays
        // open; the two handles are separate, so this interleaving leaves databaseUser usable.
        val levelID = getLevelIdByTopicId(topicId)
        Log.e("addBookMarkInQuestion", " $questionId / $topicId / $levelID")
        // Values are positional: topic, question, level, which is the column order the readers
        // above rely on.
        databaseUser!!.execSQL("INSERT INTO  $TABLE_NAME_TOPIC_BOOKMARKS VALUES($topicId , $questionId , $levelID)")
        closeDbUser()
    }

    fun getLevelIdByTopicId(topicId: Int): Int {
        var levelID = 0
        openDb()
        val selectcol = "select LevelID from $TABLE_NAME_TOPICS where TopicID = $topicId"
        val cursor = database!!.rawQuery(selectcol, null)

        if (cursor.moveToFirst()) {
             levelID = cursor.getInt(0)
        }
        cursor.close()
        closeDb()
        return levelID
    }

    /**
     * Removes every bookmark row for the question, whichever topic it was saved under.
     */
    fun deleteBookMarkInQuestion(questionId: Int, type: Int = 0) {
        openDbUser()
        databaseUser!!.execSQL("DELETE FROM  $TABLE_NAME_TOPIC_BOOKMARKS where QuestionID = $questionId")
        closeDbUser()
    }

    /**
     * Records a question as wrong only once: if any row already names the question id, nothing is
     * written, whatever topic it was stored under.
     */
    fun updateWrongInQuestion(questionId: Int, topicId: Int) {
        openDbUser()
        val levelID = getLevelIdByTopicId(topicId)
        Log.e("updateWrongInQuestion", " $questionId / $topicId / $levelID")
        val selectcol = "select * from $TABLE_NAME_TOPIC_WRONG where QuestionID = $questionId"
        val cursor = databaseUser!!.rawQuery(selectcol, null)
        if (cursor.moveToFirst()) {
        } else {
            // Row order is topic, question, a fixed 0, then level; getCountWrong and the by-level
            // readers depend on the level in the fourth column.
            databaseUser!!.execSQL("INSERT INTO  $TABLE_NAME_TOPIC_WRONG VALUES($topicId , $questionId ,0, $levelID)")
        }
        cursor.close()
        closeDbUser()
    }

    fun deleteWrongInQuestion(questionId: Int) {
        openDbUser()
        databaseUser!!.execSQL("DELETE FROM  $TABLE_NAME_TOPIC_WRONG where QuestionID = $questionId")
        closeDbUser()
    }

    /**
     * Upsert keyed by LessonID: COUNT is overwritten, not added to, so saving 7 and then 3 for
     * lesson 12 leaves 3.
     */
    fun inserAnswerLesson(lessonId: Int, count: Int) {
        openDbUser()
        val selectcol = "select * from $TABLE_NAME_LESSON_ANSER where LessonID = $lessonId"
        val cursor = databaseUser!!.rawQuery(selectcol, null)
        if (cursor.moveToFirst()) {
            databaseUser!!.execSQL("UPDATE $TABLE_NAME_LESSON_ANSER SET COUNT = $count where LessonID=$lessonId")
        } else {
            databaseUser!!.execSQL("INSERT INTO  $TABLE_NAME_LESSON_ANSER VALUES($lessonId , $count)")
        }
        cursor.close()
        closeDbUser()
    }

    /**
     * Same overwrite-or-insert as inserAnswerLesson, keyed by MixedID in the mixed answer table.
     */
    fun inserAnswerMixed(mixedId: Int, count: Int) {
        openDbUser()
        val selectcol2 = "select * from $TABLE_NAME_MIXED_ANSER where MixedID = $mixedId"
        val cursor2 = databaseUser!!.rawQuery(selectcol2, null)

        if (cursor2.moveToFirst()) {
            databaseUser!!.execSQL("UPDATE $TABLE_NAME_MIXED_ANSER SET COUNT = $count where MixedID=$mixedId")
        } else {
            databaseUser!!.execSQL("INSERT INTO  $TABLE_NAME_MIXED_ANSER VALUES($mixedId , $count)")
        }
        cursor2.close()
        closeDbUser()
    }

    /**
     * A levelID of 0 counts bookmarks across every level; any other value counts only rows stored
     * with that level.
     */
    fun getCountBookmarks(levelID: Int): Int {

        val cursor: Cursor
        openDbUser()
        if (levelID == 0) {
            val select = "SELECT count(*) from $TABLE_NAME_TOPIC_BOOKMARKS"
            cursor = databaseUser!!.rawQuery(select, null)
        } else {
            val select1 = "SELECT count(*) from $TABLE_NAME_TOPIC_BOOKMARKS where LevelID =$levelID"
            cursor = databaseUser!!.rawQuery(select1, null)
        }
        if (cursor.moveToFirst()) {
            return cursor.getInt(0).also { cursor.close(); closeDbUser() }
        }
        cursor.close()
        closeDbUser()
        return 0
    }

    /**
     * Unlike getCountBookmarks, 0 gets no special meaning here: levelID 0 counts only rows stored
     * with level 0, such as those whose topic lookup found nothing.
     */
    fun getCountWrong(levelID: Int): Int {
        openDbUser()
        val select1 = "SELECT count(*) from $TABLE_NAME_TOPIC_WRONG  where LevelID =$levelID"
        val cursor1 = databaseUser!!.rawQuery(select1, null)
        if (cursor1.moveToFirst()) {
            return cursor1.getInt(0).also { cursor1.close(); closeDbUser() }
        }
        cursor1.close()
        closeDbUser()
        return 0
    }

    /**
     * Counts bookmark rows saved under one topic, 0 when the query yields no row.
     */
    fun getCountQuestionBookmaks(topicID: Int): Int {
        openDbUser()
        val select1 = "SELECT count(*) from $TABLE_NAME_TOPIC_BOOKMARKS where TopicID =$topicID"
        val cursor1 = databaseUser!!.rawQuery(select1, null)
        if (cursor1.moveToFirst()) {
            return cursor1.getInt(0).also { cursor1.close(); closeDbUser() }
        }
        cursor1.close()
        closeDbUser()
        return 0
    }

    /**
     * Counts wrong-answer rows saved under one topic, 0 when the query yields no row.
     */
    fun getCountQuestionWrong(topicID: Int): Int {
        openDbUser()
        val select1 = "SELECT count(*) from $TABLE_NAME_TOPIC_WRONG where TopicID =$topicID"
        val cursor1 = databaseUser!!.rawQuery(select1, null)
        if (cursor1.moveToFirst()) {
            return cursor1.getInt(0).also { cursor1.close(); closeDbUser() }
        }
        cursor1.close()
        closeDbUser()
        return 0
    }

    /**
     * Saves resume progress. Type 1 stores into the topic table and uses lessonId as the TopicID.
     * Type 0 stores into the mixed table, keyed by mixedId; other types store nothing.
     */
    fun updateLastQuestion(
        mixedId: Int,
        lessonId: Int,
        numberLastQuestion: Int,
        type: Int,
        correctAnswerNumber: Int
    ) {
        openDbUser()
        Log.e(
            "updateLastQuestion",
            "MixedID $mixedId /  LessonID $lessonId / numberLastQuestion $numberLastQuestion / type $type / answer $correctAnswerNumber"
        )
        if (type == Constant.START_BY_LESSON) {
            val select1 =
                "SELECT * from $TABLE_NAME_LAST_QUESTION_TOPIC where TopicID  = $lessonId"
            val cursor1 = databaseUser!!.rawQuery(select1, null)
            // A zero position clears this topic's row only.
            if (numberLastQuestion == 0) {
                databaseUser!!.delete(TABLE_NAME_LAST_QUESTION_TOPIC, "TopicID=?", arrayOf(lessonId.toString()))
            } else {
                val initialValues = ContentValues()
                initialValues.put("TopicID", lessonId)
                initialValues.put(
                    "LastQuestion",
                    numberLastQuestion
                )
                initialValues.put("LastAnswer", correctAnswerNumber)
                // The cursor from the earlier SELECT decides between update and insert, so each
                // topic keeps a single resume row.
                if (cursor1.moveToFirst()) {
                    val where = "TopicID=?"
                    databaseUser!!.update(
                        TABLE_NAME_LAST_QUESTION_TOPIC,
                        initialValues,
                        where, arrayOf(lessonId.toString())
                    )
                } else {
                    databaseUser!!.insert(TABLE_NAME_LAST_QUESTION_TOPIC, null, initialValues)
                }
            }
            cursor1.close()
        } else if (type == Constant.START_BY_MIXED) {
            // Bookmark (2) and wrong-answer (3) quizzes keep no resume point, so they leave the
            // mixed one alone.
            val select1 = "SELECT * from $TABLE_NAME_LAST_QUESTION_MIXED where MixedID  = $mixedId"
            val cursor1 = databaseUser!!.rawQuery(select1, null)
            // As with topics, zero clears this mixed set's row only.
            if (numberLastQuestion == 0) {
                databaseUser!!.delete(TABLE_NAME_LAST_QUESTION_MIXED, "MixedID=?", arrayOf(mixedId.toString()))
            } else {
                val initialValues = ContentValues()
                initialValues.put("MixedID", mixedId)
                initialValues.put(
                    "LastQuestion",
                    numberLastQuestion
                )
                initialValues.put("LastAnswer", correctAnswerNumber)
                if (cursor1.moveToFirst()) {
                    val where = "MixedID=?"
                    databaseUser!!.update(
                        TABLE_NAME_LAST_QUESTION_MIXED,
                        initialValues,
                        where,
                        arrayOf(mixedId.toString())
                    )
                } else {
                    databaseUser!!.insert(TABLE_NAME_LAST_QUESTION_MIXED, null, initialValues)
                }
            }
            cursor1.close()
        }
        closeDbUser()
    }

    /**
     * Returns columns 0 to 2 in table order from the first matching row, or null when the topic
     * has no saved resume point.
     */
    fun getLastQuestionTopic(topicId: Int): LastQuestion? {
        var lastQuestion: LastQuestion? = null
        openDbUser()
        val select1 = "SELECT * from $TABLE_NAME_LAST_QUESTION_TOPIC where TopicID  = $topicId"
        val cursor1 = databaseUser!!.rawQuery(select1, null)
        if (cursor1.moveToFirst()) {
            lastQuestion =
                LastQuestion(cursor1.getInt(0), cursor1.getInt(1), cursor1.getInt(2))
        }
        cursor1.close()
        closeDbUser()
        return lastQuestion
    }

    /**
     * Same as getLastQuestionTopic, read from the mixed resume table by MixedID.
     */
    fun getLastQuestionMixed(mixedId: Int): LastQuestion? {
        var lastQuestion: LastQuestion? = null
        openDbUser()
        val select1 = "SELECT * from $TABLE_NAME_LAST_QUESTION_MIXED where MixedID  = $mixedId"
        val cursor1 = databaseUser!!.rawQuery(select1, null)
        if (cursor1.moveToFirst()) {
            lastQuestion =
                LastQuestion(cursor1.getInt(0), cursor1.getInt(1), cursor1.getInt(2))
        }
        cursor1.close()
        closeDbUser()
        return lastQuestion
    }

    /**
     * The bare WHERE TopicID keeps rows whose TopicID is non-zero and non-null; column 0 of the
     * first such row SQLite returns is given back, or null when none exists.
     */
    fun idLastQuestionTopic(): Int? {
        openDbUser()
        val select1 =
            "SELECT * from $TABLE_NAME_LAST_QUESTION_TOPIC where TopicID"
        val cursor1 = databaseUser!!.rawQuery(select1, null)
        if (cursor1.moveToFirst()) {
            return cursor1.getInt(0).also { cursor1.close(); closeDbUser() }
        }
        cursor1.close()
        closeDbUser()
        return null
    }

    /**
     * Same as idLastQuestionTopic for the mixed resume table, filtering on a non-zero MixedID.
     */
    fun idLastQuestionMixed(): Int? {
        openDbUser()
        val select1 =
            "SELECT * from $TABLE_NAME_LAST_QUESTION_MIXED where MixedID"
        val cursor1 = databaseUser!!.rawQuery(select1, null)
        if (cursor1.moveToFirst()) {
            return cursor1.getInt(0).also { cursor1.close(); closeDbUser() }
        }
        cursor1.close()
        closeDbUser()
        return null
    }


    /**
     * Keeps the last matching row; the final !! throws NullPointerException when no mixed set has
     * this id.
     */
    fun getMixedByMixedId(id: Int): Mixed {
        var m: Mixed? = null
        openDb()
        val selectcol = "select * from $TABLE_NAME_MIXED where MixedID = $id"
        val cursor = database!!.rawQuery(selectcol, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                m = Mixed(
                    cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getInt(3), cursor.getString(4), cursor.getInt(5),
                    cursor.getInt(6)
                )
                cursor.moveToNext()
            }
        }
        cursor.close()
        closeDb()
        return m!!
    }

     /**
      * Looks up by MixedID like getMixedByMixedId, but builds only from the first matching row; it
      * too throws at !! when nothing matches.
      */
     fun getMixedByMixedName(mixedId: Int): Mixed {
        openDb()
        val selectcol = "SELECT * from $TABLE_NAME_MIXED where MixedID = $mixedId"
        val cursor = database!!.rawQuery(selectcol, null)
        var mixed: Mixed? = null
        if (cursor.moveToFirst()) {
            mixed = Mixed(
                cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                cursor.getInt(3), cursor.getString(4), cursor.getInt(5),
                cursor.getInt(6)
            )
            cursor.moveToNext()
        }
        cursor.close()

        closeDb()
        return mixed!!
    }

    /**
     * The id string is spliced in as a TopicID. The lesson-file columns are read under the same
     * package rules as getTopicsByLevel, the last matching row wins, and !! throws when no topic
     * matches.
     */
    fun getTopicsByIdQuestion(id: String): Topics {
        var topics: Topics? = null
        openDb()
        val select1 = "SELECT * from $TABLE_NAME_TOPICS where TopicID = $id"
        val cursor1 = database!!.rawQuery(select1, null)
        if (cursor1.moveToFirst()) {
            while (!cursor1.isAfterLast) {
                var lessonFile = ""
                var lessonFileEn = ""
                if (KeyApp.getInstance().PACKET_NAME == Constant.LEARN_ENGLISH || KeyApp.getInstance().PACKET_NAME == Constant.LEARN_GERMAN) {
                    try {
                        lessonFile = cursor1.getString(5) ?: ""
                        if (KeyApp.getInstance().PACKET_NAME == Constant.LEARN_GERMAN) {
                            lessonFileEn = cursor1.getString(6) ?: ""
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                topics = Topics(
                    cursor1.getInt(0), cursor1.getString(1), cursor1.getInt(2),
                    cursor1.getInt(3), cursor1.getString(3), lessonFile, lessonFileEn
                )
                cursor1.moveToNext()
            }
        }
        cursor1.close()
        closeDb()
        return topics!!
    }

    /**
     * Returns only topics that have a non-empty lesson file. For packages outside the two listed,
     * the lesson file is never read, so the list is empty.
     */
    fun getLessons(): ArrayList<Topics> {
        val select = "select * from $TABLE_NAME_TOPICS"
        openDb()
        val cursor = database!!.rawQuery(select, null)
        val data = ArrayList<Topics>()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                var lessonFile = ""
                var lessonFileEn = ""
          if (KeyApp.getInstance().PACKET_NAME == Constant.LEARN_ENGLISH || KeyApp.getInstance().PACKET_NAME == Constant.LEARN_GERMAN) {
                    try {
                         lessonFile = cursor.getString(5) ?:""
                        if (KeyApp.getInstance().PACKET_NAME == Constant.LEARN_GERMAN) {
                            lessonFileEn = cursor.getString(6) ?:""
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                val l = Topics(
                    cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getInt(3), cursor.getString(3),lessonFile, lessonFileEn
                )
                // The filter uses lessonFile only, so a topic with only lessonFileEn set is still
                // dropped.
                if (!TextUtils.isEmpty(lessonFile)) {
                    data.add(l)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        closeDb()

        return data
    }

    /**
     * Upsert into the file table keyed by name: a title already present gets its Version updated,
     * otherwise a new row is inserted.
     */
    fun addFile(dataFile: DataRespone.Urls) {
        openFileDb()
        val initialValues = ContentValues()
        initialValues.put("Name_file", dataFile.title)
        // Integer.parseInt throws NumberFormatException before the file database is touched if
        // file_version is not a plain integer.
        val version = Integer.parseInt(dataFile.file_version)
        initialValues.put("Version", version)
        val selectcol = "select * from $TABLE_NAME_FILE"
        val cursor = databaseFile!!.rawQuery(selectcol, null)
        var isExits = false
        // Every row is scanned and names are compared in Kotlin, so a match anywhere in the table
        // sets isExits.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                if (cursor.getString(0) == dataFile.title) {
                    isExits = true
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        if (isExits) {
            val where = "Name_file=?"
            databaseFile!!.update(TABLE_NAME_FILE, initialValues, where, arrayOf(dataFile.title))
            Log.d("databaseFile", "update")
        } else {
            databaseFile!!.insert(TABLE_NAME_FILE, null, initialValues)
            Log.d("databaseFile", "insert")
        }
        closeFileDb()
    }

    /**
     * Returns 0 when the name is not recorded, 2 when the given version is newer than the stored
     * one, else 1; with stored version 3, version 4 gives 2 and version 3 or 2 gives 1. SQLite
     * column names ignore case, so name_file matches Name_file.
     */
    fun checkFile(dataFile: DataFile): Int {
        openFileDb()

        val select1 = "select * from $TABLE_NAME_FILE  WHERE name_file = ?"
        val cursor1 = databaseFile!!.rawQuery(select1, arrayOf(dataFile.name_file))
        var value = 0
        if (cursor1.moveToFirst()) {
            while (!cursor1.isAfterLast) {
                // If several rows share the name, the value from the last row read is returned.
                value = if (dataFile.version > cursor1.getInt(1)) {
                    2
                } else {
                    1
                }
                cursor1.moveToNext()
            }
        }
        cursor1.close()
        closeFileDb()
        return value
    }

    /**
     * Lists every recorded file as name (column 0) and version (column 1), in table order.
     */
    fun getFile(): ArrayList<DataFile> {
        openFileDb()

        val data = ArrayList<DataFile>()
        val selectcol = "SELECT * FROM $TABLE_NAME_FILE"
        val cursor = databaseFile!!.rawQuery(selectcol, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val n = DataFile(
                    cursor.getString(0),
                    cursor.getInt(1)
                )
                data.add(n)
                cursor.moveToNext()
            }
        }
        cursor.close()
        closeFileDb()
        return data
    }

    /**
     * Drops the record of every stored file that no lesson names any more.
     */
    fun checkFileOld() {
        // Both helpers open and close their own databases, so they must run before openFileDb;
        // getFile closes the file database, which would otherwise shut the handle used by the
        // deletes below.
        val lessons = getLessons()
        val files = getFile()
        openFileDb()

        for (file in files) {
            // A record survives only if some lesson's lessons value equals its name exactly; when
            // getLessons is empty, as for packages outside the two it reads, every file record is
            // deleted.
            if (lessons.none { lesson -> lesson.lessons == file.name_file }) {
                databaseFile!!.delete(TABLE_NAME_FILE, "Name_file=?", arrayOf(file.name_file))
            }
        }
        closeFileDb()
    }

    /**
     * The day string is passed as a bound argument, so it is stored as given, quotes included.
     */
    fun inserDayUserSave(day: String) {
        openDbUserSaveDay()
        dataUserSaveDayFile!!.execSQL("INSERT INTO  $TABLE_DATE_TABLE VALUES(?)", arrayOf<Any>(day))
        closeDbUserSaveDay()
    }

    /**
     * Collects column 0 of every saved-day row in table order; an empty table gives an empty list.
     */
    fun getDayUserSave(): ArrayList<String> {
        val days = ArrayList<String>()
        openDbUserSaveDay()
        val cursor2 = dataUserSaveDayFile!!.rawQuery("SELECT * FROM  $TABLE_DATE_TABLE", null)
        if (cursor2.moveToFirst()) {
            while (!cursor2.isAfterLast) {
                days.add(cursor2.getString(0))
                cursor2.moveToNext()
            }
        }
        closeDbUserSaveDay()
        return days
    }

    /**
     * START_BY_MIXED writes to the mixed table and every other type to the lesson table; each row
     * is the id and the ad flag, 1 for true and 0 for false.
     */
    fun inserIdRightAnswer(type: Int, idMixed: Int, idLesson: Int, isOpenAds: Boolean) {
        openDbUserSaveDay()
        if (type == Constant.START_BY_MIXED) {
            dataUserSaveDayFile!!.execSQL("INSERT INTO $TABLE_RIGHT_ANSWER_MIXED_ID VALUES('$idMixed','" + (if (isOpenAds) 1 else 0) + "')")
        } else {
            dataUserSaveDayFile!!.execSQL("INSERT INTO $TABLE_RIGHT_ANSWER_LESSON_ID VALUES('$idLesson','" + (if (isOpenAds) 1 else 0) + "')")
        }
        closeDbUserSaveDay()
    }

    /**
     * Same table choice as inserIdRightAnswer; only the IsOpenAds flag of the matching row
     * changes, and nothing is written when no row has that id.
     */
    fun updateIdRightAnswer(type: Int, idMixed: Int, idLesson: Int, isOpenAds: Boolean) {
        openDbUserSaveDay()
        if (type == Constant.START_BY_MIXED) {
            dataUserSaveDayFile!!.execSQL("UPDATE $TABLE_RIGHT_ANSWER_MIXED_ID SET IsOpenAds = '" + (if (isOpenAds) 1 else 0) + "' WHERE MixedID = $idMixed")
        } else {
            dataUserSaveDayFile!!.execSQL("UPDATE $TABLE_RIGHT_ANSWER_LESSON_ID SET IsOpenAds = '" + (if (isOpenAds) 1 else 0) + "' WHERE LessonID = $idLesson")
        }
        closeDbUserSaveDay()
    }

    /**
     * True only when a row exists for the id and its column 0 is non-zero, so a missing row gives
     * false, and so does an id stored as 0.
     */
    fun isCheckIdRightAnswer(idLesson: Int, idMixed: Int, type: Int): Boolean {
        openDbUserSaveDay()
        val cursor2: Cursor
        if (type == Constant.START_BY_MIXED) {
            cursor2 = dataUserSaveDayFile!!.rawQuery("SELECT * FROM  $TABLE_RIGHT_ANSWER_MIXED_ID WHERE MixedID = $idMixed", null)
        } else {
            cursor2 = dataUserSaveDayFile!!.rawQuery("SELECT * FROM  $TABLE_RIGHT_ANSWER_LESSON_ID WHERE LessonID = $idLesson", null)
        }
        var isRight = false
        if (cursor2.moveToFirst()) {
            Log.e("isCheckIdRightAnswer", cursor2.getInt(0).toString())
            if (cursor2.getInt(0) != 0) {
                isRight = true
            }
        }
        closeDbUserSaveDay()
        return isRight
    }

    /**
     * True only when a row exists and its ad flag in column 1 is 0, meaning it was stored or
     * updated with isOpenAds false; a missing row gives false.
     */
    fun isCheckShowAds(idLesson: Int, idMixed: Int, type: Int): Boolean {
        openDbUserSaveDay()
        val cursor2: Cursor
        if (type == Constant.START_BY_MIXED) {
            cursor2 = dataUserSaveDayFile!!.rawQuery("SELECT * FROM  $TABLE_RIGHT_ANSWER_MIXED_ID WHERE MixedID = $idMixed", null)
        } else {
            cursor2 = dataUserSaveDayFile!!.rawQuery("SELECT * FROM  $TABLE_RIGHT_ANSWER_LESSON_ID WHERE LessonID = $idLesson", null)
        }
        var showAds = false
        if (cursor2.moveToFirst()) {
            Log.e("isCheckShowAds", cursor2.getInt(1).toString())
            if (cursor2.getInt(1) == 0) {
                showAds = true
            }
        }
        closeDbUserSaveDay()
        return showAds
    }
    /**
     * Keeps the highest position reached per topic: with 3 stored, pos 5 updates the row to 5 and
     * pos 2 changes nothing. A topic with no row counts as 0, so only a pos above 0 creates one.
     */
    fun  insertPosExercise( topicId: Int, pos: Int) {
        Log.e("insertPosExercise", " $topicId $pos")
        openDbUser()
        try {
            var select = "SELECT * FROM $TABLE_LOCK_EXERCISE where TopicID = $topicId"
            val cursor1 = databaseUser!!.rawQuery(select, null)
            var posExercise = if (cursor1.moveToFirst()) {
                 cursor1.getInt(1)
            } else {
                0
            }
            // Any exception from the queries is printed and swallowed, and closeDbUser still runs
            // afterwards.
            if (pos > posExercise) {
                if (cursor1.moveToFirst()) {
                    select = "UPDATE $TABLE_LOCK_EXERCISE SET ExercisePos = $pos where TopicID = $topicId"
                    databaseUser!!.execSQL(select)
                } else {
                    select = "INSERT INTO $TABLE_LOCK_EXERCISE VALUES('$topicId','$pos')"
                    databaseUser!!.execSQL(select)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        closeDbUser()
    }
    /**
     * Returns the stored exercise position for the topic id, or 0 when the topic has no row.
     */
    fun getPosExerciseById(id: Int): Int {
        var pos = 0
        openDbUser()
        var select = "SELECT * FROM  $TABLE_LOCK_EXERCISE WHERE TopicID = $id"
        val cursor1 = databaseUser!!.rawQuery(select, null)
        if (cursor1.moveToFirst()) {
            pos = cursor1.getInt(1)
        }
        Log.e("getPosExerciseByLessonId", "$id $pos")
        closeDbUser()
        return pos
    }
}
