/*
 * Static helpers that act on a Change passed as their first argument.
 */
package org.torritix.textoo.impl;

import scala.collection.immutable.Queue;

public abstract class Change$class {
    /**
     * Returns a new immutable queue with this change appended; the input is unchanged.
     */
    public static Queue addTo (Change $this, Queue changes){
        return changes.enqueue($this);
    }

    public static void $init$(Change $this) {
    }
}
