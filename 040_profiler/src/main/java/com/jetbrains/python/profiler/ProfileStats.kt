/*
 * Profile results: per-function stats plus a base total time in milliseconds.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.util.UserDataHolder

interface ProfileStats : UserDataHolder {

  val functionStats: List<FunctionStat>

  val baseTotalTimeMs: Int
}
