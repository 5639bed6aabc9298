/*
 * Passes a profiler response through unchanged, as a function object.
 */
package com.jetbrains.python.profiler

object CaptureSnapshotLambda : (ProfilerResponse) -> ProfilerResponse {
  override fun invoke(x: ProfilerResponse) = x
}
