/*
 * Generic interface with one type parameter and no methods to implement.
 */
package unnamed;

public interface ResultCallback2<T> {

}
