// Stand-in for kotlinx.coroutines' MutableStateFlow(initial) factory.
package unnamed;

public final class ObservableValues {
    public static ObservableValue of(Object initial) {
        return new ObservableValue(initial);
    }
}
