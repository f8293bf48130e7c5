/*
 * Joins the ItemIndexer contract with RxJava's Disposable, so the observer can be disposed.
 */
package unnamed;

public interface DisposableResultObserver<T> extends ItemIndexer<T>, io.reactivex.rxjava3.disposables.Disposable {
}
