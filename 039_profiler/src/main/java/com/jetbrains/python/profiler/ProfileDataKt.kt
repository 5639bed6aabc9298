/*
 * Turns parsed profiler stats into a filtered list of per-function entries linked to their
 * callers. createCallStatsList makes one entry per function, indexes the entries by (file, name,
 * line) and wires up caller edges. It then drops entry points, profiler internals and functions
 * reached only through internal callers.
 */
@file:JvmName("ProfileDataKt")

package com.jetbrains.python.profiler

import com.google.common.collect.Maps
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PathUtil
import com.jetbrains.python.PythonHelpersLocator

import java.io.File

fun createCallStatsList(stats : Stats, profileStats : ProfileStatData): List<FunctionStatData> {
  val callsList = stats.func_stats.map{FunctionStatData(it.func_stat, profileStats)}
  // Maps.uniqueIndex throws IllegalArgumentException if two functions share the same file, name
  // and line.
  val idToCallFuncStat = Maps.uniqueIndex(callsList) { callId(it)}
  for (f in stats.func_stats) {
    val func_stat = f.func_stat
    val callStat = idToCallFuncStat[callId(func_stat)]
    if (callStat != null) {
      // Callers with no matching entry in the index are skipped.
      for (call in f.callers) {
        val caller = idToCallFuncStat[callId(call)]
        if (caller != null) {
          callStat.addCaller(caller as FunctionStat)
        }
      }
    }
  }
  // One memo map serves the whole filter pass, so each function's caller check is computed once.
  val map = hashMapOf<FunctionStat, Boolean>()
  return callsList.filter { allowedFunctionName(it.name, it.file) && !hasOnlyInternalCallers(it as FunctionStat, map) }
}

fun hasOnlyInternalCallers(stat: FunctionStat, map: HashMap<FunctionStat, Boolean>): Boolean = map.getOrPut(stat, {
  when {
    // Entry points are tested first, so they never count as internal even though
    // allowedFunctionName rejects them.
    isEntryPoint(stat.name, stat.file) -> false
    isInternalCall(stat) -> true
    stat.callers.isNotEmpty() -> {
      // marked as internal up front so that cycles among callers terminate
      map[stat] = true
      stat.callers.all { hasOnlyInternalCallers(it, map) }
    }
    else -> false
  }
})

fun isEntryPoint(name: String, file: String): Boolean {
  // && binds tighter than ||, so the tcunittest.py test applies only to "run".
  return name == "<execfile>" || name == "<built-in method exec>" || name == "run" && file.contains("tcunittest.py")
}

fun isInternalCall(stat: FunctionStat) = !allowedFunctionName(stat.name, stat.file) || isHelper(stat.file)
/**
 * The non-strict check (false) also counts the helpers root itself as a helper.
 */
fun isHelper(file : String): Boolean = FileUtil.isAncestor(PythonHelpersLocator.getHelpersRoot(), File(file), false)

fun allowedFunctionName(functionName: String, file: String): Boolean = !isEntryPoint(functionName, file) && !functionName.contains("_lsprof.Profiler") && functionName != "stop_profiling"

fun callId(call: CallStat) = Triple(call.file, call.name, call.line)
fun callId(funcStat: FuncStat) = Triple(funcStat.file, funcStat.func_name, funcStat.line)

private fun moduleName(funcName : String, file : String): String {
  return PathUtil.getFileName(file)
}

/**
 * For example, "<module>" in "/a/b/foo.py" is shown as "foo.py".
 */
fun functionPresentableName(funcName: String, file : String): String = if (funcName == "<module>") moduleName(funcName, file) else funcName
