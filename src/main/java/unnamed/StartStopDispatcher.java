/*
 * Lifecycle listener that forwards each start to the observer's onStart and does nothing on stop.
 */
package unnamed;

class StartStopDispatcher implements LifecycleListener {

    @Override
    public void dispatchStart(LifecycleObserver lifecycleObserver) {
        lifecycleObserver.onStart();
    }

    @Override
    public void dispatchStop(LifecycleObserver lifecycleObserver) {

    }
}
