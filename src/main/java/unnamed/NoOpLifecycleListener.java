package unnamed;

/**
 * A lifecycle listener that does nothing.
 */
class NoOpLifecycleListener implements ToggleListenable {

  /**
   * All three callbacks are empty, so registering this listener has no effect.
   */
  @Override
  public void onStart() {
    // Do nothing.
  }

  @Override
  public void onStop() {
    // Do nothing.
  }

  @Override
  public void onDestroy() {
    // Do nothing.
  }
}
