/*
 * Returns the given ProfilerResponse itself, unchanged, as an identity mapping.
 */
package com.jetbrains.python.profiler

internal object CaptureSnapshotFunction : (ProfilerResponse) -> ProfilerResponse {
  override fun invoke(input: ProfilerResponse): ProfilerResponse = input
}
