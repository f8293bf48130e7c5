/*
 * Holds four compile-time int constants, one per card-view name, for use elsewhere.
 */
package unnamed;

public final class CardViewIds {
    public static final int Base_CardView = 2131951631;
    public static final int CardView = 2131951816;
    public static final int CardView_Dark = 2131951817;
    public static final int CardView_Light = 2131951818;
}
