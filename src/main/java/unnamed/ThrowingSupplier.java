/*
 * A supplier whose get may throw any Throwable, including checked exceptions.
 */
package unnamed;

@FunctionalInterface
public interface ThrowingSupplier<T> {
    T get() throws Throwable;
}
