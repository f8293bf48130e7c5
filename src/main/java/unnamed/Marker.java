/*
 * Empty generic interface with type parameter A and no methods.
 */
package unnamed;

public interface Marker<A> {
}
