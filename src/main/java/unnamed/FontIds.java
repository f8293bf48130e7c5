/*
 * Two fixed integer identifiers named for fonts, readable without an instance.
 */
package unnamed;

public final class FontIds {
    public static final int avenir_next_regular = 2131296257;

    public static final int avenir_bold = 2131296256;
}
