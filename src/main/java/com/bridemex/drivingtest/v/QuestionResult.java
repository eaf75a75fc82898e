package com.bridemex.drivingtest.v;

/**
 * One stored test row: its wrong count and whether it passed.
 */
public class QuestionResult {
    public int wrong;
    public boolean passed;
}
