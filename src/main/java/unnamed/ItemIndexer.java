/*
 * A queue that can also map a sorted position to another index.
 */
package unnamed;

public interface ItemIndexer<T> extends PollableQueue<T> {

    int mapIndex(int positionInSorted);
}
