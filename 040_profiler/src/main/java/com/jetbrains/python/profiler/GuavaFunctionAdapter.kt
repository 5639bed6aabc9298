package com.jetbrains.python.profiler

import com.google.common.base.Function

// Adapts a Kotlin function to Guava's Function
internal class GuavaFunctionAdapter<I, O>(private val function: (I?) -> O?) : Function<I, O?> {
  /**
   * Nulls pass straight through, so the wrapped function must accept them.
   */
  override fun apply(p0: I?): O? = function(p0)
}
