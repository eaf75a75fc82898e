/*
 * Holds one question with its answers, its progress figures and the user's answers, and can be
 * sent through an Android Parcel. A Parcel is read back by position, so writeToParcel and
 * readFromParcel must list the fields in the same order and types, and a new field goes at the
 * same place in both. Booleans travel as int 0 for true and 1 for false. status and index are not
 * in the parcel, so a rebuilt Question has them at 0.
 */
package com.bridemex.drivingtest.v;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Question implements Parcelable {
    public int id;
    public String text;
    public String image;
    public String video;
    public String explanation;
    public String document;
    public String extra;
    public int type;
    public int category;
    public int status;
    public boolean marked;
    public boolean flagged;
    public int attempts;
    public int successes;
    /**
     * successes divided by attempts, between 0 and 1, recomputed by recordAnswer.
     */
    public float score;
    public String note;
    /**
     * Set by readQuestions when the first answer contains '^'; it decides how recordAnswer checks
     * correctness.
     */
    public boolean multipleAnswers;
    /**
     * Number of answers whose flag is '1', counted in readQuestions.
     */
    public int correctCount;
    public int index;
    public ArrayList<Answer> answers;
    public ArrayList<UserAnswer> userAnswers;

    // Variable auxiliar que me indica si se ha acertado la última vez
    public boolean answeredCorrectly;

    /**
     * Both lists start empty, so a new object's lists are not null.
     */
    public Question() {
        answers = new ArrayList<Answer>();
        userAnswers = new ArrayList<UserAnswer>();
    }

    /**
     * Lets Android rebuild Questions, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Question> CREATOR
            = new Parcelable.Creator<Question>() {
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public Question(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private void readFromParcel(Parcel in) {
        id = in.readInt();
        text = in.readString();
        category = in.readInt();
        explanation = in.readString();
        video = in.readString();
        image = in.readString();
        answers = new ArrayList<Answer>();
        // readTypedList fills the list using Answer.CREATOR; userAnswers is filled the same way
        // with UserAnswer.CREATOR.
        in.readTypedList(answers, Answer.CREATOR);
        document = in.readString();
        extra = in.readString();
        type = in.readInt();
        attempts = in.readInt();
        successes = in.readInt();
        score = in.readFloat();
        note = in.readString();
        correctCount = in.readInt();
        // 0 is read as true, matching writeToParcel, which writes true as 0.
        answeredCorrectly = (in.readInt() == 0) ? true : false;
        flagged = (in.readInt() == 0) ? true : false;
        marked = (in.readInt() == 0) ? true : false;
        multipleAnswers = (in.readInt() == 0) ? true : false;
        userAnswers = new ArrayList<UserAnswer>();
        in.readTypedList(userAnswers, UserAnswer.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(text);
        out.writeInt(category);
        out.writeString(explanation);
        out.writeString(video);
        out.writeString(image);
        out.writeTypedList(answers);
        out.writeString(document);
        out.writeString(extra);
        out.writeInt(type);
        out.writeInt(attempts);
        out.writeInt(successes);
        out.writeFloat(score);
        out.writeString(note);
        out.writeInt(correctCount);
        out.writeInt(answeredCorrectly ? 0 : 1);
        out.writeInt(flagged ? 0 : 1);
        out.writeInt(marked ? 0 : 1);
        out.writeInt(multipleAnswers ? 0 : 1);
        out.writeTypedList(userAnswers);
    }
}
