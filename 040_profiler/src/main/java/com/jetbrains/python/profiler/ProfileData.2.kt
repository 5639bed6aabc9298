package com.jetbrains.python.profiler

import com.google.common.collect.Maps
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PathUtil
import com.jetbrains.python.PythonHelpersLocator
import java.io.File

fun createCallStatsList(stats: Stats, profileStats: ProfileStatData): List<FunctionStatData> {
    // Builds one entry per function, links callers by (file, name, line), then drops entry points,
    // profiler internals and functions reached only through internal calls.
    val callsList = stats.func_stats.map { FunctionStatData(it.func_stat, profileStats) }

    // uniqueIndex throws if two entries share the same (file, name, line) key.
    val idToCallFuncStat = Maps.uniqueIndex(callsList) { callId(it as CallStat) }
    stats.func_stats.forEach { f ->
        val callStat = idToCallFuncStat[callId(f.func_stat)]
        if (callStat != null) {
            f.callers.forEach { call ->
                val caller = idToCallFuncStat[callId(call)]
                // Callers with no entry in this snapshot are skipped.
                if (caller != null)
                    (callStat as FunctionStatData).addCaller(caller)
            }
        }
    }

    // Memo shared by the whole filter, so each function is resolved once.
    val map = hashMapOf<FunctionStat, Boolean>()
    return callsList.filter { c -> allowedFunctionName(c.name, c.file) && !hasOnlyInternalCallers(c, map) }
}

//TODO Is this correct? Maybe it should be configured by user anyway
fun hasOnlyInternalCallers(stat: FunctionStat, map: HashMap<FunctionStat, Boolean>): Boolean {
    if (map[stat] != null)
        return map[stat]!!

    //TODO detect only comparing file with tcunittest.py will give false positives on stat._runtestList
    if (isEntryPoint(stat.name, stat.file)) {
        map[stat] = false
    } else if (isInternalCall(stat)) {
        map[stat] = true
    } else if (stat.callers.size > 0) {
        // Set before recursing, so a call cycle that returns here reads as internal instead of
        // recursing forever.
        map[stat] = true
        for (c in stat.callers) {
            if (!hasOnlyInternalCallers(c, map)){
                map[stat] = false
                break
            }
        }
    } else {
        // A function with no callers that is not an entry point counts as user code and is kept.
        map[stat] = false
    }

    return map[stat]!!
}

fun isEntryPoint(name: String, file: String) =
        name == "<execfile>" || name == "<built-in method exec>" || name == "run" && file.contains("tcunittest.py")

//TODO filter out unittest module?
fun isInternalCall(stat: FunctionStat) = !allowedFunctionName(stat.name, stat.file) || isHelper(stat.file)

fun isHelper(file: String) =
        FileUtil.isAncestor(PythonHelpersLocator.getHelpersRoot(), File(file), false)

fun allowedFunctionName(functionName: String, file: String) = !isEntryPoint(functionName, file) &&
        !functionName.contains("_lsprof.Profiler") && functionName != "stop_profiling"

/**
 * Both overloads build the same (file, name, line) key, so caller records match function entries.
 */
fun callId(call: CallStat) = Triple(call.file, call.name, call.line)
fun callId(funcStat: FuncStat) = Triple(funcStat.file, funcStat.func_name, funcStat.line)

fun moduleName(funcName: String, file: String): String {
    return PathUtil.getFileName(file)
}

fun functionPresentableName(funcName: String, file: String): String {
    return if (funcName == "<module>") moduleName(funcName, file) else funcName
}
