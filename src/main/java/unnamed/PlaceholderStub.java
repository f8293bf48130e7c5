/*
 * Declares a class with a single int-returning method, resolve.
 */
package unnamed;

public class PlaceholderStub {

    public int resolve() {
        throw null;
    }
}
