package unnamed;

/**
 * Fixed resource ID constants. Changing a value points the name at a different resource.
 */
public final class MediaRouterAnimationIds {
  /* Resource ID for mr_fast_out_slow_in. */
  public static final int mr_fast_out_slow_in = 2131492871;
  /* Resource ID for mr_linear_out_slow_in. */
  public static final int mr_linear_out_slow_in = 2131492872;
}
