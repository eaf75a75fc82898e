/*
 * One category within a permission: its id, its texts, its question total, the share picked for a
 * test, a selection flag and a score.
 */
package com.bridemex.drivingtest.v;

public class Permission {
    public String name;
    public String description;
    public int categoryId;
    public int total;
    public int count;
    public boolean selected;

    public float score;
    public String scoreText;
    public String totalText;
    public String icon;
}
