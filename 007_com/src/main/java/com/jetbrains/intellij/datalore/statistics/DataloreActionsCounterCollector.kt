/*
 * Keeps in-memory counts of outcomes, one counter for each pair of action and result; the three
 * count methods each bump one counter and getCount reads it back.
 */
package com.jetbrains.intellij.datalore.statistics

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the outcomes of the publishing actions.
 */
object DataloreActionsCounterCollector {
  enum class Result { SUCCESS, CANCEL, ERROR }

  private val myCounts = ConcurrentHashMap<Pair<LoggedActionWithResult, Result>, AtomicInteger>()

  fun countSuccess(action: LoggedActionWithResult) = count(action, Result.SUCCESS)

  fun countCancel(action: LoggedActionWithResult) = count(action, Result.CANCEL)

  fun countError(action: LoggedActionWithResult) = count(action, Result.ERROR)

  /**
   * Gives 0 for a pair that was never counted.
   */
  fun getCount(action: LoggedActionWithResult, result: Result): Int = myCounts[action to result]?.get() ?: 0

  private fun count(action: LoggedActionWithResult, result: Result) {
    // computeIfAbsent creates the pair's counter once even under concurrent calls, so no increment
    // is lost.
    myCounts.computeIfAbsent(action to result) { AtomicInteger() }.incrementAndGet()
  }
}
