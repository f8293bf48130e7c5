/*
 * Declares an interface that extends w<T> and adds no members of its own.
 */
package scala.runtime;

public interface y<T> extends w<T> {
}
