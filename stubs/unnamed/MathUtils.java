// Stand-in for Kotlin's coerceIn on floats and doubles.
package unnamed;

public final class MathUtils {
    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
