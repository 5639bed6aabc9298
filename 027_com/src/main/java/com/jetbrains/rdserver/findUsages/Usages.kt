/*
 * Stores found usages in an index-sorted map behind one lock, so batches can be added, cleared,
 * looked up by index and copied out in index order from any thread.
 */
package com.jetbrains.rdserver.findUsages

import com.intellij.usages.Usage
import java.util.TreeMap

class Usages {
  private val lock = Any()
  private val usages: TreeMap<Int, Usage> = TreeMap()

  fun addIndexedUsages(indexedUsages: List<Pair<Int, Usage>>) {
    synchronized(lock) {
      usages.putAll(indexedUsages)
    }
  }

  fun clear() {
    synchronized(lock) {
      usages.clear()
    }
  }

  fun getUsageByIndex(index: Int) : Usage? {
    synchronized(lock) {
      return usages[index]
    }
  }

  fun getUsagesAsList() : List<Usage> {
    synchronized(lock) {
      return usages.values.toList()
    }
  }

  fun getUsagesAsSet() : Set<Usage> {
    synchronized(lock) {
      return usages.values.toSet()
    }
  }

  /**
   * Copies the pairs whose index is strictly greater than the argument, in ascending order: keys
   * 3, 5, 7 with argument 5 give only 7.
   */
  fun getIndexedUsagesAfter(fromIndexExclusive: Int) : List<Pair<Int, Usage>> {
    synchronized(lock) {
      return usages.tailMap(fromIndexExclusive, false).toList()
    }
  }
}
