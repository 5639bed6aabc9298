/*
 * Turns parsed Python profiler statistics into the root functions of a call tree. Each function
 * stat is wrapped, then linked to its callers through a (file, name, line) key. Only functions
 * that are neither profiler or entry-point internals nor reached solely through internal callers
 * are kept. hasOnlyInternalCallers caches its answers in a map shared across the whole filtering
 * pass.
 */
@file:JvmName("ProfileDataKt")

package com.jetbrains.python.profiler

import com.google.common.collect.Maps
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PathUtil
import com.jetbrains.python.PythonHelpersLocator

import java.io.File

fun createCallStatsList(stats: Stats, profileStats: ProfileStatData): List<FunctionStatData> {
  // Part to build calls tree.

  // 1. Create flat list of functions
  val callsList = stats.func_stats.map {
    FunctionStatData(it.func_stat, profileStats)
  }

  // 2. Add callers
  val idToCallFuncStat = Maps.uniqueIndex(callsList, { call: FunctionStatData -> callId(call) })
  stats.func_stats.forEach {
    val func = it.func_stat
    idToCallFuncStat[callId(func)]?.let { call ->
      it.callers.forEach {
        // Callers whose key matches no listed function are silently skipped.
        idToCallFuncStat[callId(it)]?.let { caller ->
          call.addCaller(caller)
        }
      }
    }
  }
  // 3. Get calls roots
  val hasOnlyInternalCallers = hashMapOf<FunctionStat, Boolean>()

  return callsList.filter { allowedFunctionName(it.name, it.file) && !hasOnlyInternalCallers(it, hasOnlyInternalCallers) }
}


/**
 * Walks up the callers and caches each result in the map. An entry point gives false, an internal
 * frame gives true, and no callers gives false. Otherwise the result is true only if every caller
 * is itself internal-only. For example, a function called solely from a helpers-root file is
 * filtered out.
 */
fun hasOnlyInternalCallers(stat: FunctionStat, map: HashMap<FunctionStat, Boolean>): Boolean {
  if (map[stat] == null) {
    map[stat] = when {
      isEntryPoint(stat.name, stat.file) -> false
      isInternalCall(stat) -> true
      stat.callers.isEmpty() -> false
      else -> {
        // mark before descending so that recursive call cycles terminate
        map[stat] = false
        stat.callers.all { hasOnlyInternalCallers(it, map) }
      }
    }
  }
  return map[stat]!!
}

fun isEntryPoint(name: String, file: String) = name == "<execfile>" ||
                                               name == "<built-in method exec>" ||
                                               name == "<built-in method builtins.exec>" ||
                                               (name == "run" && file.contains("tcunittest.py"))


/**
 * Entry points, _lsprof.Profiler methods, stop_profiling, and anything under the helpers root
 * count as internal.
 */
fun isInternalCall(stat: FunctionStat): Boolean = !allowedFunctionName(stat.name, stat.file) || isHelper(stat.file)


fun isHelper(file: String): Boolean {
  // Non-strict, so the helpers root path itself also counts.
  return FileUtil.isAncestor(PythonHelpersLocator.getHelpersRoot(), File(file), false)
}

fun allowedFunctionName(functionName: String, file: String) = !isEntryPoint(functionName, file) && !functionName.contains("_lsprof.Profiler") && functionName != "stop_profiling"

/**
 * Both overloads build the same key shape, so caller records match function records.
 */
fun callId(call: CallStat) = Triple(call.file, call.name, call.line)
fun callId(funcStat: FuncStat) = Triple(funcStat.file, funcStat.func_name, funcStat.line)

internal fun moduleName(funcName: String, file: String) : String {
  // funcName is ignored; only the file's last path segment is returned.
  return PathUtil.getFileName(file)
}

fun functionPresentableName(funcName: String, file: String) : String {
  // For example, "<module>" in "/a/b/main.py" is shown as "main.py".
  if (funcName == "<module>") {
    return moduleName(funcName, file)
  }
  return funcName
}
