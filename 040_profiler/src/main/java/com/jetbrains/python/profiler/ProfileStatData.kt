/*
 * Turns raw stats into per-function data and a base total time that is never zero.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.util.UserDataHolderBase

class ProfileStatData(stats: Stats) : UserDataHolderBase(), ProfileStats {

  val callStatsList: List<FunctionStatData> = createCallStatsList(stats, this)

  /**
   * This reads callStatsList through functionStats, so it must stay declared after it; it is null
   * when there are no functions.
   */
  val baseTotalTime: Int? = functionStats.map { it.totalTimeMs }.maxOrNull()

  override val functionStats: List<FunctionStat>
    get() = callStatsList

  /**
   * Falls back to 1 when there are no functions or the maximum is 0.
   */
  override val baseTotalTimeMs = if (baseTotalTime != null && baseTotalTime != 0) baseTotalTime else 1
}
