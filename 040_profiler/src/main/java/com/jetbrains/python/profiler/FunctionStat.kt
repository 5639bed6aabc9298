/*
 * A call statistic that also lists the statistics of its callers.
 */
package com.jetbrains.python.profiler

interface FunctionStat : CallStat {
  val callers: List<FunctionStat>
}
