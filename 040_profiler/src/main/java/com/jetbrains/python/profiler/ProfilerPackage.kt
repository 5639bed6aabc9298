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
 * Top-level forwards to the objects that hold the implementations, so code in this package can
 * call them without a qualifier. Each property here has only a getter and no backing field, so
 * every read goes back to the owning object and nothing is copied or cached at file level.
 */
internal val LOG: Logger get() = ProfilerLog.LOG
internal val EXEC_STAT: String get() = ProfilerView.EXEC_STAT
internal val POPUP_ACTIONS: String get() = ProfilerView.POPUP_ACTIONS
internal val NAVIGATE_TO_SOURCE: String get() = ProfilerView.NAVIGATE_TO_SOURCE
internal val SHOW_ON_CALL_GRAPH: String get() = ProfilerView.SHOW_ON_CALL_GRAPH
internal val FUNCTION_STAT: DataKey<FunctionStat> get() = ProfilerView.FUNCTION_STAT
internal val CALL_GRAPH_VIEW: DataKey<CallGraphView> get() = ProfilerView.CALL_GRAPH_VIEW

/**
 * The returned comparator is typed over T?, while the supplied function is typed over non-null T.
 */
internal fun <T> nullableComparator(compareFunc: (T, T) -> Int): Comparator<T?> = Utils.nullableComparator(compareFunc)
internal fun <T, V: Comparable<V>> fieldComparator(getComparableField: (T) -> V): Comparator<T> = Utils.fieldComparator(getComparableField)

internal val packageName: String get() = ProfilerLog.packageName

internal fun moduleName(funcName: String, file: String): String = ProfileData.moduleName(funcName, file)
internal fun functionPresentableName(funcName: String, file: String): String =
        ProfileData.functionPresentableName(funcName, file)

internal fun allowedFunctionName(functionName: String, file: String): Boolean = ProfileData.allowedFunctionName(functionName, file)
internal fun isHelper(file: String): Boolean = ProfileData.isHelper(file)
/**
 * Both callId overloads return the same Triple<String, String, Int> shape, and Triple compares by
 * value, so ids from a CallStat and from a FuncStat can be matched with equals or used as map
 * keys.
 */
internal fun callId(call: CallStat): Triple<String, String, Int> = ProfileData.callId(call)
internal fun callId(funcStat: FuncStat): Triple<String, String, Int> = ProfileData.callId(funcStat)
internal fun isInternalCall(stat: FunctionStat): Boolean = ProfileData.isInternalCall(stat)

/**
 * The map is handed through as-is, so any entries the callee adds stay in the caller's instance
 * across calls.
 */
internal fun hasOnlyInternalCallers(stat: FunctionStat, map: HashMap<FunctionStat, Boolean>) = ProfileData.hasOnlyInternalCallers(stat, map)
internal fun createCallStatsList(stats: Stats, profileStats: ProfileStatData): List<FunctionStatData> = ProfileData.createCallStatsList(stats, profileStats)

internal fun isEntryPoint(name: String, file: String): Boolean = ProfileData.isEntryPoint(name, file)
internal fun percent(value: Int, total: Int): String = Utils.percent(value, total)

internal fun findSources(project: Project, profileStats: ProfileStats, filename: String) = VirtualFiles.findSources(project, profileStats, filename)
internal fun originalVirtualFile(file: VirtualFile) = VirtualFiles.originalVirtualFile(file)
internal fun findNavigatables(project: Project, funcStat: FunctionStat, profileStats: ProfileStats) = ProfilerView.findNavigatables(project, funcStat, profileStats)
internal fun tryRemap(file: String, profileStats: ProfileStats): String = ProfilerView.tryRemap(file, profileStats)
internal fun navigate(navigatables: Array<Navigatable>) = ProfilerView.navigate(navigatables)

internal fun loadPstatFromFile(sdkPath: String?, filePath: String?): ProfileStatData? = PStatsReader.loadPstatFromFile(sdkPath, filePath)
internal fun parsePStats(sdk: Sdk?, file: String): ProfileStats? = PStatsReader.parsePStats(sdk, file)
internal fun addPathMappingsInfo(profileStatData: ProfileStatData, processHandler: ProcessHandler?) =
                ProfilerCommunication.addPathMappingsInfo(profileStatData, processHandler)

/**
 * The fully qualified Sdk and ProcessHandler here are the same types as the imported ones. A null
 * processHandler is passed through unchanged.
 */
internal fun processResponse(project: Project,
                             sdk: com.intellij.openapi.projectRoots.Sdk,
                             response: ProfilerResponse,
                             processHandler: com.intellij.execution.process.ProcessHandler?) = ProfilerCommunication.processResponse(project,
                                                                                                                                                sdk,
                                                                                                                                                response,
                                                                                                                                                processHandler)

internal fun generateSnapshotPath(project: Project): String = ProfilerCommunication.generateSnapshotPath(project)
internal fun readResponseFromArray(array: ByteArray): ProfilerResponse = ProfilerCommunication.readResponseFromArray(array)

/**
 * The reader is consumed by the callee, so its position after the call is wherever that read
 * leaves it.
 */
internal fun readProfilerResponse(reader: DataInputStream): ProfilerResponse = ProfilerCommunication.readProfilerResponse(reader)
internal fun openSnapshotInEditor(sdk: Sdk?, project: Project, pstatFile: String) = OpenSnapshot.openSnapshotInEditor(sdk, project, pstatFile)
internal fun processSavedSnapshot(project: Project, sdk: Sdk, snapshotpath: String) = ProfileSession.processSavedSnapshot(project, sdk, snapshotpath)
internal fun openProfileResultsInEditor(project: Project, profileData: ProfileStats, file: String?) =
                ProfileSession.openProfileResultsInEditor(project, profileData, file)

internal fun createConsolePanel(view: ConsoleView, actions: ActionGroup): JComponent = ProfileSession.createConsolePanel(view, actions)
internal fun createToolbar(actions: ActionGroup): JComponent = ProfileSession.createToolbar(actions)
internal fun buildProfileRunContentDescriptor(project: Project,
                                              consoleView: ConsoleView,
                                              processHandler: ProcessHandler,
                                              profilerCommunication: ProfilerCommunication): RunContentDescriptor =
                ProfileSession.buildProfileRunContentDescriptor(project, consoleView, processHandler, profilerCommunication)
