/*
 * Holds one answer's text with its correct and selected flags and carries them through a Parcel:
 * writeToParcel writes the text, then each flag as 1 or 0, and the Parcel constructor reads them
 * back in that same order, so the two must change together.
 */
package com.bridemex.drivingtest.v;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer of a question: its text, whether it is correct and whether the user selected it.
 */
public class Answer implements Parcelable {
    public String text;
    public boolean correct;
    public boolean selected;

    public Answer() {
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    public Answer(Parcel in) {
        text = in.readString();
        correct = in.readInt() != 0;
        selected = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        out.writeInt(correct ? 1 : 0);
        out.writeInt(selected ? 1 : 0);
    }
}
