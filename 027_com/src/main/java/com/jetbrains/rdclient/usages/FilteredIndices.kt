/*
 * Keeps the set of usage indices hidden by a filter, together with the last index processed. The
 * set is a ConcurrentHashMap key set and the marker an AtomicReference, so separate threads can
 * update them without a lock.
 */
package com.jetbrains.rdclient.usages

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

internal class FilteredIndices {
  private val indices: MutableSet<Int> = ConcurrentHashMap.newKeySet()
  /**
   * Stays null until a value is assigned.
   */
  private val _lastProcessedIndex = AtomicReference<Int?>(null)

  var lastProcessedIndex: Int?
    get() = _lastProcessedIndex.get()
    set(value) = _lastProcessedIndex.set(value)

  fun isFilteredOut(usageIndex: Int): Boolean {
    return indices.contains(usageIndex)
  }

  fun add(indices: List<Int>) {
    this.indices.addAll(indices)
  }

  fun remove(indices: List<Int>) {
    // Converting to a set lets duplicate indices be removed in one pass.
    this.indices.removeAll(indices.toSet())
  }
}
