/*
 * Mutable test settings shared statically; main sets questionCount, and prepareMockTest sets
 * selectedCount and passMark.
 */
package com.bridemex.drivingtest;

public class TestSettings {
    public static int questionCount = 30;
    public static int passMark = 43;
    public static int selectedCount = 0;
    public static final int DEFAULT_COUNT = 30;
}
