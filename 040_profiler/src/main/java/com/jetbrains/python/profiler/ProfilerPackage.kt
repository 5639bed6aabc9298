/*
 * Gathers the profiler package's top-level functions and values into one singleton object, so
 * callers can reach them as members of ProfilerPackage rather than as top-level declarations. No
 * member keeps state of its own. A call or property read goes straight to the top-level
 * declaration of the same name in com.jetbrains.python.profiler, except packageName, which reads
 * getPackageName(). Arguments pass through unchanged and in the same order, and results come back
 * as the target returns them. All members are internal, so this forwarding is visible only inside
 * this module.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.jetbrains.python.profiler.callgraph.CallGraphView
import java.io.DataInputStream
import javax.swing.JComponent

/**
 * Because this is an object, ProfilerPackage has exactly one instance, created on first access. It
 * declares no fields, so creating it runs no setup work.
 */
object ProfilerPackage {
/**
 * Forwards to the top-level declarations of this package that hold the implementations, so code
 * can call them through ProfilerPackage. Each property here has only a getter and no backing field, so
 * every read goes back to the owning declaration and nothing is copied or cached here.
 */
internal val LOG: Logger get() = com.jetbrains.python.profiler.LOG
internal val EXEC_STAT: String get() = com.jetbrains.python.profiler.EXEC_STAT
internal val POPUP_ACTIONS: String get() = com.jetbrains.python.profiler.POPUP_ACTIONS
internal val NAVIGATE_TO_SOURCE: String get() = com.jetbrains.python.profiler.NAVIGATE_TO_SOURCE
internal val SHOW_ON_CALL_GRAPH: String get() = com.jetbrains.python.profiler.SHOW_ON_CALL_GRAPH
internal val FUNCTION_STAT: DataKey<FunctionStat> get() = com.jetbrains.python.profiler.FUNCTION_STAT
internal val CALL_GRAPH_VIEW: DataKey<CallGraphView> get() = com.jetbrains.python.profiler.CALL_GRAPH_VIEW

/**
 * The target's result is cast with as to Comparator<T?>. The cast returns the same comparator
 * object, only retyped so callers can pass it nullable elements.
 */
internal fun <T> nullableComparator(compareFunc: (T, T) -> Int): Comparator<T?> = com.jetbrains.python.profiler.nullableComparator(compareFunc) as Comparator<T?>
/**
 * The field extractor is forwarded unchanged. V must be Comparable<V>, so the target can order
 * elements by comparing the values the extractor returns.
 */
internal fun <T, V: Comparable<V>> fieldComparator(getComparableField: (T) -> V): Comparator<T> = com.jetbrains.python.profiler.fieldComparator(getComparableField)

/**
 * Because this is a getter, getPackageName() runs again on every read rather than once.
 */
internal val packageName: String get() = com.jetbrains.python.profiler.getPackageName()

internal fun moduleName(funcName: String, file: String): String = com.jetbrains.python.profiler.moduleName(funcName, file)
internal fun functionPresentableName(funcName: String, file: String): String =
        com.jetbrains.python.profiler.functionPresentableName(funcName, file)

internal fun allowedFunctionName(functionName: String, file: String): Boolean = com.jetbrains.python.profiler.allowedFunctionName(functionName, file)
internal fun isHelper(file: String): Boolean = com.jetbrains.python.profiler.isHelper(file)
/**
 * The compiler picks between the two callId overloads by the argument's static type, CallStat or
 * FuncStat. Both return Triple<String, String, Int>, so keys from either overload share one type.
 */
internal fun callId(call: CallStat): Triple<String, String, Int> = com.jetbrains.python.profiler.callId(call)
internal fun callId(funcStat: FuncStat): Triple<String, String, Int> = com.jetbrains.python.profiler.callId(funcStat)
internal fun isInternalCall(stat: FunctionStat): Boolean = com.jetbrains.python.profiler.isInternalCall(stat)

/**
 * The same HashMap instance is passed, not a copy, so any entries the target adds are visible to
 * the caller afterwards. The return type is inferred from the target.
 */
internal fun hasOnlyInternalCallers(stat: FunctionStat, map: HashMap<FunctionStat, Boolean>) = com.jetbrains.python.profiler.hasOnlyInternalCallers(stat, map)
internal fun createCallStatsList(stats: Stats, profileStats: ProfileStatData): List<FunctionStatData> = com.jetbrains.python.profiler.createCallStatsList(stats, profileStats)

internal fun isEntryPoint(name: String, file: String): Boolean = com.jetbrains.python.profiler.isEntryPoint(name, file)
internal fun percent(value: Int, total: Int): String = com.jetbrains.python.profiler.percent(value, total)

/**
 * These forwarders declare no return type, so each takes its target's type. Changing a target's
 * return type silently changes the type callers see through ProfilerPackage.
 */
internal fun findSources(project: Project, profileStats: ProfileStats, filename: String) = com.jetbrains.python.profiler.findSources(project, profileStats, filename)
internal fun originalVirtualFile(file: VirtualFile) = com.jetbrains.python.profiler.originalVirtualFile(file)
internal fun findNavigatables(project: Project, funcStat: FunctionStat, profileStats: ProfileStats) = com.jetbrains.python.profiler.findNavigatables(project, funcStat, profileStats)
internal fun tryRemap(file: String, profileStats: ProfileStats): String = com.jetbrains.python.profiler.tryRemap(file, profileStats)
internal fun navigate(navigatables: Array<Navigatable>) = com.jetbrains.python.profiler.navigate(navigatables)

/**
 * A null sdkPath or filePath is passed through as is. The forwarder adds no null check, and a null
 * result comes straight from the target.
 */
internal fun loadPstatFromFile(sdkPath: String?, filePath: String?): ProfileStatData? = com.jetbrains.python.profiler.loadPstatFromFile(sdkPath, filePath)
internal fun parsePStats(sdk: Sdk?, file: String): ProfileStats? = com.jetbrains.python.profiler.parsePStats(sdk, file)
internal fun addPathMappingsInfo(profileStatData: ProfileStatData, processHandler: ProcessHandler?) =
                com.jetbrains.python.profiler.addPathMappingsInfo(profileStatData, processHandler)

/**
 * The fully qualified Sdk and ProcessHandler here are the same types as the imported ones. Only
 * processHandler may be null, and it is forwarded unchanged.
 */
internal fun processResponse(project: Project,
                             sdk: com.intellij.openapi.projectRoots.Sdk,
                             response: ProfilerResponse,
                             processHandler: com.intellij.execution.process.ProcessHandler?) = com.jetbrains.python.profiler.processResponse(project,
                                                                                                                                                sdk,
                                                                                                                                                response,
                                                                                                                                                processHandler)

internal fun generateSnapshotPath(project: Project): String = com.jetbrains.python.profiler.generateSnapshotPath(project)
/**
 * readResponseFromArray takes a whole byte array, while readProfilerResponse reads from a
 * DataInputStream. Both return whatever ProfilerResponse their target produces.
 */
internal fun readResponseFromArray(array: ByteArray): ProfilerResponse = com.jetbrains.python.profiler.readResponseFromArray(array)

internal fun readProfilerResponse(reader: DataInputStream): ProfilerResponse = com.jetbrains.python.profiler.readProfilerResponse(reader)
/**
 * openSnapshotInEditor accepts a nullable sdk, while processSavedSnapshot requires a non-null one.
 * A caller holding Sdk? can therefore use only the former without a null check first.
 */
internal fun openSnapshotInEditor(sdk: Sdk?, project: Project, pstatFile: String) = com.jetbrains.python.profiler.openSnapshotInEditor(sdk, project, pstatFile)
internal fun processSavedSnapshot(project: Project, sdk: Sdk, snapshotpath: String) = com.jetbrains.python.profiler.processSavedSnapshot(project, sdk, snapshotpath)
internal fun openProfileResultsInEditor(project: Project, profileData: ProfileStats, file: String?) =
                com.jetbrains.python.profiler.openProfileResultsInEditor(project, profileData, file)

/**
 * createConsolePanel and createToolbar both receive the caller's ActionGroup as is and return the
 * JComponent the target builds.
 */
internal fun createConsolePanel(view: ConsoleView, actions: ActionGroup): JComponent = com.jetbrains.python.profiler.createConsolePanel(view, actions)
internal fun createToolbar(actions: ActionGroup): JComponent = com.jetbrains.python.profiler.createToolbar(actions)
/**
 * All four arguments are non-null and forwarded in the same order. The returned descriptor is
 * whatever the target builds from them.
 */
internal fun buildProfileRunContentDescriptor(project: Project,
                                              consoleView: ConsoleView,
                                              processHandler: ProcessHandler,
                                              profilerCommunication: ProfilerCommunication): RunContentDescriptor =
                com.jetbrains.python.profiler.buildProfileRunContentDescriptor(project, consoleView, processHandler, profilerCommunication)
}
