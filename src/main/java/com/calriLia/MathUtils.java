/*
 * Integer min, max and abs; abs(Integer.MIN_VALUE) stays negative because negation overflows.
 */
package com.calriLia;

public final class MathUtils {
	public static int min(int a, int b) {
		return ((a < b) ? a : b);
	}

	public static int max(int a, int b) {
		return ((a >= b) ? a : b);
	}

	public static int abs(int a) {
		return ((a >= 0) ? a : -a);
	}
}
