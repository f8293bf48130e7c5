/*
 * Orders map entries by their Int values in ascending order and ignores the keys.
 */
package com.mellenex.tvfplay.utils

internal object EntryValueComparator : Comparator<Map.Entry<String, Int>> {
    override fun compare(entry1: Map.Entry<String, Int>, entry2: Map.Entry<String, Int>): Int {
        return entry1.value.compareTo(entry2.value)
    }
}
