/*
 * Maps a ProfilerResponse to its ystats value, which may be null.
 */
package com.jetbrains.python.profiler

internal object RequestStatsFunction : (ProfilerResponse) -> Stats? {
  override fun invoke(input: ProfilerResponse) = input.ystats
}
