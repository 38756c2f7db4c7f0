/*
 * Stand-in for android.util.FloatMath, which left the platform after API 22; only floor(float) is
 * called.
 */
package android.util;

public class FloatMath {
	public static float floor(float value) {
		return (float) Math.floor(value);
	}
}
