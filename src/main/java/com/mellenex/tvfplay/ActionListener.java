/*
 * Declares one callback, onActionComplete, with no arguments or result.
 */
package com.mellenex.tvfplay;

public interface ActionListener {
    void onActionComplete();
}
