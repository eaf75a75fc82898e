package com.bridemex.drivingtest;

/**
 * One bar of a GraphView. The text is the bar's value (a stored test's wrong count); text that
 * is not a number gives a bar of 0.
 */
public class GraphItem {
    public String text;
    public float value;

    public GraphItem(String text) {
        this.text = text;
        try {
            value = Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            value = 0;
        }
    }
}
