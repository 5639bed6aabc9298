package com.jetbrains.python.profiler

import com.google.common.collect.Lists

import java.util.ArrayList

public open class FunctionStatData(stats: FuncStat, profileStatData: ProfileStatData): CallStatData(stats, profileStatData), FunctionStat {

  /**
   * Callers are kept in insertion order, and duplicates are kept too.
   */
  private val callersList = ArrayList<FunctionStat>()

  public fun addCaller(func: FunctionStat) {
    // No duplicate check is made, so adding the same caller twice lists it twice.
    callersList.add(func)
  }

  // Returns a copy so callers can iterate while new callers are being added
  override val callers: List<FunctionStat>
    get() = Lists.newCopyOnWriteArrayList<FunctionStat>(callersList)

}
