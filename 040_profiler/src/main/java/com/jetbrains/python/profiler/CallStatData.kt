/*
 * Adapts a profiler function record to CallStat: converts its times from seconds to whole
 * milliseconds and takes the base total from the enclosing profile data.
 */
package com.jetbrains.python.profiler

/**
 * A function's record from the profiler's stats; the profiler's times are seconds.
 */
open class CallStatData(private val stats: FuncStat, private val profileStatData: ProfileStatData) : CallStat {
  override fun getName(): String = stats.func_name

  override fun getFile(): String = stats.file

  override fun getLine(): Int = stats.line

  override fun getCallCount(): Int = stats.calls_count

  /**
   * The result is truncated toward zero: 0.0025 s gives 2.5, which becomes 2 ms.
   */
  override fun getTotalTimeMs(): Int = (stats.total_time * 1000).toInt()

  override fun getOwnTimeMs(): Int = (stats.own_time * 1000).toInt()

  override fun getBaseTotalTime(): Int = profileStatData.baseTotalTimeMs

  override fun toString(): String = functionPresentableName(name, file)
}
