package unnamed;

/**
 * A boolean flag holder whose constructor ignores its argument.
 */
public class BooleanConfig {
  /**
   * Creates a new boolean flag.
   */
  public BooleanConfig(boolean enabledByDefault) {
  }

}
