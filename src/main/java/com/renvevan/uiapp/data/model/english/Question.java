/*
 * Carries one question between screens as a Parcelable. The long constructor takes a row's columns
 * in order and keeps seventeen of them. The Parcel constructor and writeToParcel move those same
 * seventeen fields in one fixed order, and only numberAnswer and bookMarks can change after
 * creation.
 */
package com.renvevan.uiapp.data.model.english;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tblQuestion row plus the user's state: numberAnswer is the chosen option (1-based, 0 for
 * none) and bookMarks is 1 when the question is bookmarked. exerciseAnswer is the right option,
 * 1-based. Written with getters and setters, so both the getX() and the property form reach it.
 * Columns that no screen reads (MixedID, LessonID, the two spare columns and the last int) are
 * taken by the constructor but not kept.
 */
public class Question implements Parcelable {

    private String levelName;
    private String topicName;
    private int topicId;
    private String lessonName;
    private int exerciseID;
    private String exerciseQuestion;
    private String exerciseOption1;
    private String exerciseOption2;
    private String exerciseOption3;
    private String exerciseOption4;
    private int exerciseAnswer;
    private String exerciseExplanation;
    private String exerciseExplanationEnglish;
    private String mixedName;
    private String exerciseTask;
    private int numberAnswer;
    private int bookMarks;

    /**
     * There are twenty-two parameters in column order, and callers pass them by position. Swapping
     * two neighbours of the same type, such as exerciseOption1 and exerciseOption2, still compiles
     * but puts the options in the wrong places.
     */
    public Question(String levelName, String topicName, int topicId, String lessonName, int exerciseID,
                    String exerciseQuestion, String exerciseOption1, String exerciseOption2,
                    String exerciseOption3, String exerciseOption4, int exerciseAnswer,
                    String exerciseExplanation, String exerciseExplanationEnglish, String mixedName,
                    int mixedID, int lessonID, String exerciseTask, String extra1, String extra2,
                    int numberAnswer, int bookMarks, int extra3) {
        this.levelName = levelName;
        this.topicName = topicName;
        this.topicId = topicId;
        this.lessonName = lessonName;
        this.exerciseID = exerciseID;
        this.exerciseQuestion = exerciseQuestion;
        this.exerciseOption1 = exerciseOption1;
        this.exerciseOption2 = exerciseOption2;
        this.exerciseOption3 = exerciseOption3;
        this.exerciseOption4 = exerciseOption4;
        this.exerciseAnswer = exerciseAnswer;
        this.exerciseExplanation = exerciseExplanation;
        this.exerciseExplanationEnglish = exerciseExplanationEnglish;
        this.mixedName = mixedName;
        this.exerciseTask = exerciseTask;
        this.numberAnswer = numberAnswer;
        this.bookMarks = bookMarks;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A Parcel carries no field names, so a field
     * added to one method and not the other shifts every later read.
     */
    protected Question(Parcel in) {
        levelName = in.readString();
        topicName = in.readString();
        topicId = in.readInt();
        lessonName = in.readString();
        exerciseID = in.readInt();
        exerciseQuestion = in.readString();
        exerciseOption1 = in.readString();
        exerciseOption2 = in.readString();
        exerciseOption3 = in.readString();
        exerciseOption4 = in.readString();
        exerciseAnswer = in.readInt();
        exerciseExplanation = in.readString();
        exerciseExplanationEnglish = in.readString();
        mixedName = in.readString();
        exerciseTask = in.readString();
        numberAnswer = in.readInt();
        bookMarks = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(levelName);
        dest.writeString(topicName);
        dest.writeInt(topicId);
        dest.writeString(lessonName);
        dest.writeInt(exerciseID);
        dest.writeString(exerciseQuestion);
        dest.writeString(exerciseOption1);
        dest.writeString(exerciseOption2);
        dest.writeString(exerciseOption3);
        dest.writeString(exerciseOption4);
        dest.writeInt(exerciseAnswer);
        dest.writeString(exerciseExplanation);
        dest.writeString(exerciseExplanationEnglish);
        dest.writeString(mixedName);
        dest.writeString(exerciseTask);
        dest.writeInt(numberAnswer);
        dest.writeInt(bookMarks);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild a Question from a Parcel and to make arrays of them when a
     * list is read back.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public String getLevelName() {
        return levelName;
    }

    public String getTopicName() {
        return topicName;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public int getExerciseID() {
        return exerciseID;
    }

    public String getExerciseQuestion() {
        return exerciseQuestion;
    }

    public String getExerciseOption1() {
        return exerciseOption1;
    }

    public String getExerciseOption2() {
        return exerciseOption2;
    }

    public String getExerciseOption3() {
        return exerciseOption3;
    }

    public String getExerciseOption4() {
        return exerciseOption4;
    }

    /**
     * Both this and numberAnswer are 1-based, so they compare as they are; option 3 is 3, not 2.
     */
    public int getExerciseAnswer() {
        return exerciseAnswer;
    }

    public String getExerciseExplanation() {
        return exerciseExplanation;
    }

    public String getExerciseExplanationEnglish() {
        return exerciseExplanationEnglish;
    }

    public String getMixedName() {
        return mixedName;
    }

    public String getExerciseTask() {
        return exerciseTask;
    }

    public int getNumberAnswer() {
        return numberAnswer;
    }

    /**
     * 0 clears the choice; any other value is stored as given, with no check against the four
     * options.
     */
    public void setNumberAnswer(int numberAnswer) {
        this.numberAnswer = numberAnswer;
    }

    public int getBookMarks() {
        return bookMarks;
    }

    /**
     * Stored as given; only 1 means bookmarked, and other values are not checked.
     */
    public void setBookMarks(int bookMarks) {
        this.bookMarks = bookMarks;
    }
}
