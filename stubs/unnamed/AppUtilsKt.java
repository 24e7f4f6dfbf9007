// Stand-in for the Kotlin runtime's null-safe equality and kotlinx.coroutines' CoroutineScope(...).
package unnamed;

public final class AppUtilsKt {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** A scope here is only where its jobs run: the dispatcher itself. */
    public static DispatcherProvider createScope(DispatcherProvider dispatcher) {
        return dispatcher;
    }
}
