package unnamed;

/**
 * An {@link ResourceTransformer} that does nothing, and returns the input resource directly.
 *
 * @param <Z> The type of resource that will be transcoded and returned.
 */
public class IdentityTranscoder<Z> implements ResourceTransformer<Z, Z> {
  /**
   * One instance serves every type, since transform never reads or builds a Z.
   */
  private static final IdentityTranscoder<?> INSTANCE = new IdentityTranscoder<Object>();

  /** Returns a singleton instance. */
  public static <Z> ResourceTransformer<Z, Z> get() {
      // The unchecked cast holds because transform returns its argument unchanged.
      return (ResourceTransformer<Z, Z>) INSTANCE;
  }

  @Override
  public com.bumptech.glide.load.engine.Resource<Z> transform(com.bumptech.glide.load.engine.Resource<Z> toTranscode,
      com.bumptech.glide.load.Options options) {
    return toTranscode;
  }
}
