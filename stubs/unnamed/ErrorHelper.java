// Stand-in for the Kotlin runtime's error helpers: each call throws.
package unnamed;

public final class ErrorHelper {
    public static void throwFor(Object subject, String message) {
        throw new IllegalStateException(message + subject);
    }

    public static void throwWith(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwUnexpected() {
        throw new IllegalStateException();
    }
}
