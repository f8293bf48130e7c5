/*
 * Minimal queue contract whose poll may throw any Throwable.
 */
package unnamed;

public interface PollableQueue<T> {
    T poll() throws Throwable;

    boolean offer(T item);

    void clear();

    boolean isEmpty();
}
