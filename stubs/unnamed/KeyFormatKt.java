// Stand-in for Kotlin's string templates.
package unnamed;

public final class KeyFormatKt {
    public static String concat(String prefix, int value) {
        return prefix + value;
    }
}
