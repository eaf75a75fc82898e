/*
 * Holds a one-element integer attribute array as a shared constant.
 */
package com.bridemex.drivingtest;

public final class ThemeAttrs {
	public static final int[] attrs = new int[] {
		2130968613
	};
}
