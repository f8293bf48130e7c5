package unnamed;

/**
 * A {@link Factory} implementation that supplies an object instance provided at
 * creation time.
 */
public final class InstanceFactory<T> implements Factory<T>, Supplier<T> {
  private final T value;

  static {
    // Builds a null-valued instance that is never stored, so callers never see it.
    new InstanceFactory<>(null);
  }

  private InstanceFactory(T value) {
    this.value = value;
  }

  /**
   * Returns a factory that always supplies {@code instance}.
   */
  public static <T> Factory<T> of(T instance) {
    // Null is rejected here, so get never returns null from a factory made by of.
    Checks.checkNotNull(instance, "instance cannot be null");
    return new InstanceFactory<T>(instance);
  }

  @Override
  public T get() {
    return value;
  }
}
