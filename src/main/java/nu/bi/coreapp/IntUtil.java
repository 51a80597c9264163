/*
 * Returns num minus one; for zero, throw null raises a NullPointerException.
 */
package nu.bi.coreapp;

public abstract class IntUtil {
	public static int minusOne(int num) {
		if (num == 0) {
			throw null;
		}
		return num - 1;
	}
}
