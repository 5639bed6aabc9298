package com.jetbrains.python.profiler

interface FunctionStat : CallStat {
  /**
   * Returns the functions recorded as callers of this one.
   */
  fun getCallers(): List<FunctionStat>
}
