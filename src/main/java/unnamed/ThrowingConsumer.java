/*
 * Single-method consumer whose accept may throw any Throwable, checked ones included.
 */
package unnamed;

@FunctionalInterface
public interface ThrowingConsumer<T> {
    void accept(T t) throws Throwable;
}
