/*
 * Declares a callback that receives a new integer position index.
 */
package unnamed;

public interface PositionListener {
    void onPositionChanged2(int vecindex);
}
