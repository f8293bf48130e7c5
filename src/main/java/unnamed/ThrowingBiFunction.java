package unnamed;

/**
 * A functional interface (callback) that computes a value based on multiple input values.
 *
 * @param <T1> the element type
 * @param <T2> the element type
 * @param <R>  the result type
 */
@FunctionalInterface
public interface ThrowingBiFunction<T1, T2, R> {
    /**
     * Calculate the function result based on the input values.
     *
     * @param t1 the first value
     * @param t2 the second value
     * @return the result
     * @throws Throwable if the implementation wishes to throw any type of exception
     */
    R apply(T1 t1, T2 t2) throws Throwable;
}
