/*
 * Adapts an IDE ProgressIndicator to the integration ProgressListener by forwarding cancellation
 * checks and progress reports.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.integrations.core.ProgressListener

internal class ProgressIndicatorAdapter(private val indicator: ProgressIndicator) : ProgressListener {
  override fun isCanceled(): Boolean = indicator.isCanceled

  override fun progress(ratio: Double?, lazyStatusText: () -> CharSequence?) {
    // Any report switches to determinate mode, and a null ratio or status text keeps the current
    // value.
    indicator.isIndeterminate = false
    ratio?.let { indicator.fraction = it }
    lazyStatusText()?.let { indicator.text2 = it.toString() }
  }
}
