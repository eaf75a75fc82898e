package com.bridemex.drivingtest.v;

/**
 * One stored test row: the question id and whether it was answered correctly.
 */
public class QuestionResult {
    public int questionId;
    public boolean correct;
}
