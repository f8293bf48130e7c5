/*
 * The constructor calls the superclass's no-argument constructor and stores nothing.
 */
package unnamed;

public final class PassthroughObservable<T> extends io.reactivex.rxjava3.core.c<T> {
  public PassthroughObservable(io.reactivex.rxjava3.core.g<T> source) {
    super();
  }
}
