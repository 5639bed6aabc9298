/*
 * Extracts the ystats field from a profiler response, as a function object.
 */
package com.jetbrains.python.profiler

object RequestStatsLambda : (ProfilerResponse) -> Stats {
  override fun invoke(x: ProfilerResponse) = x.ystats
}
