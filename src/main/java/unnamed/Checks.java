/*
 * Argument guards that return their input unchanged when it passes, so a check can wrap an
 * expression inline; a null reference throws NullPointerException and a negative int throws
 * IllegalArgumentException.
 */
package unnamed;

public final class Checks {

  public static <T> T requireNonNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  public static <T> T requireNonNull(
      T reference, Object errorMessage) {
    if (reference == null) {
      // String.valueOf turns a null message into the text "null" instead of failing.
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  public static int requireNonNegative(int reference) {
    if (reference < 0) {
      throw new IllegalArgumentException();
    }
    return reference;
  }
}
