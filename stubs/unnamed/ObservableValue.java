// Stand-in for kotlinx.coroutines' MutableStateFlow: a value that tells its listeners when it is set.
package unnamed;

import java.util.ArrayList;

public final class ObservableValue {
    private final ArrayList<Runnable> listeners = new ArrayList<>();
    private Object value;

    ObservableValue(Object initial) {
        this.value = initial;
    }

    public Object getValue() {
        return this.value;
    }

    /** Sets the value when expected is null or equals the current one, then tells the listeners. */
    public boolean updateState(Object expected, Object value) {
        if (expected != null && !expected.equals(this.value)) {
            return false;
        }
        this.value = value;
        for (Runnable listener : new ArrayList<>(this.listeners)) {
            listener.run();
        }
        return true;
    }

    public void addListener(Runnable listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        this.listeners.remove(listener);
    }
}
