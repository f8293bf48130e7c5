/*
 * Copies a map into a LinkedHashMap ordered by ascending value, and entries with equal values keep
 * the input map's iteration order.
 */
package com.mellenex.tvfplay.utils

import java.util.LinkedList

object MapValueSorter {
    fun sortByValue(originalMap: HashMap<String, Int>): HashMap<String, Int> {
        val list = LinkedList(originalMap.entries)
        list.sortWith(EntryValueComparator)
        val sortedMap = LinkedHashMap<String, Int>()
        for (entry in list) {
            sortedMap[entry.key] = entry.value
        }
        return sortedMap
    }
}
