/*
 * Summary of the stored test rows for one permission, built by getTestStats with one
 * QuestionResult per row.
 */
package com.bridemex.drivingtest.v;

import java.util.ArrayList;

public class TestStats {
    public int total;
    public int passed;
    public float percentage;
    public ArrayList<QuestionResult> results;

    public TestStats() {
        results = new ArrayList<QuestionResult>();
    }
}
