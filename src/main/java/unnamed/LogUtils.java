/*
 * Logging hooks for a message, named values or a marker that discard everything: each method body
 * is empty, so calls have no effect.
 */
package unnamed;

public final class LogUtils {
  public static void logMessage(@SuppressWarnings("unused") String message) {}

  public static void logValue(
      @SuppressWarnings("unused") String name,
      @SuppressWarnings("unused") Object value) {}

  public static void logValues(
      @SuppressWarnings("unused") String name,
      @SuppressWarnings("unused") Object valueOne,
      @SuppressWarnings("unused") Object valueTwo,
      @SuppressWarnings("unused") Object valueThree) {}

  public static void logMarker() {}
}
