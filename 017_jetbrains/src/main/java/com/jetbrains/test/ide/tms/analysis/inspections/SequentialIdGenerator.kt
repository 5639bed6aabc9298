/*
 * Hands out increasing ids starting at 1 and skips every id passed to markUsed. With
 * ensureNextIsHigher, markUsed also raises the counter, so later ids exceed that id.
 */
package com.jetbrains.test.ide.tms.analysis.inspections

import kotlin.math.max

class SequentialIdGenerator {
  private val ignoreList = hashSetOf<Long>()
  private var maxUsedId: Long = 0

  // Advances past ids already marked as used.
  fun getNext(): Long {
    while (true) {
      maxUsedId++
      if (!ignoreList.contains(maxUsedId)) break
    }
    return maxUsedId
  }

  fun markUsed(id: Long, ensureNextIsHigher: Boolean) {
    ignoreList.add(id)
    if (ensureNextIsHigher) {
      maxUsedId = max(maxUsedId, id)
    }
  }
}
