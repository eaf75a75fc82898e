/*
 * Totals that evaluate computes for one finished test: right, wrong, percentage and pass flag.
 */
package com.bridemex.drivingtest.v;

public class TestResult {
    public int correct;
    public int wrong;
    public float percentage;
    public boolean passed;
}
