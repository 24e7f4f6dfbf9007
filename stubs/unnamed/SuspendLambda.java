// Stand-in for a Kotlin suspend lambda: a block run in steps that waits between them without
// blocking its thread.
package unnamed;

public interface SuspendLambda {
    /** Runs the block up to its next wait: returns the milliseconds to wait, or -1 once it has ended. */
    long resume();
}
