/*
 * Pairs the answer a user gave with the expected text for one part of a multiple-answer question,
 * and travels in a Parcel inside Question's userAnswers list.
 */
package com.bridemex.drivingtest.v;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAnswer implements Parcelable {
    public String answer;
    public String expected;

    /**
     * expected stays null here until set elsewhere; recordAnswer counts a null expected as wrong
     * and stops checking.
     */
    public UserAnswer(String answer) {
        this.answer = answer;
    }

    public static final Creator<UserAnswer> CREATOR = new Creator<UserAnswer>() {
        public UserAnswer createFromParcel(Parcel in) {
            return new UserAnswer(in);
        }

        public UserAnswer[] newArray(int size) {
            return new UserAnswer[size];
        }
    };

    public UserAnswer(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads expected, then answer, the order writeToParcel writes them; both may be null.
     */
    private void readFromParcel(Parcel in) {
        expected = in.readString();
        answer = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(expected);
        out.writeString(answer);
    }
}
