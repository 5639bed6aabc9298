/*
 * Remembers the last ratio and status text, so subclasses receive both values even when a caller
 * supplies only one.
 */
package com.jetbrains.integrations.core

abstract class AbstractProgressListener : ProgressListener {
  @Volatile
  private var lastRatio = 0.0

  @Volatile
  private var lastStatusText: CharSequence = ""

  final override fun progress(ratio: Double?, lazyStatusText: () -> CharSequence?) {
    ratio?.let { lastRatio = it }
    // The text lambda runs on every call, even when only the ratio changes.
    lazyStatusText()?.let { lastStatusText = it }
    progress(lastRatio, lastStatusText)
  }

  abstract fun progress(ratio: Double, statusText: CharSequence)
}
