/*
 * Exposes the profiler's helpers as package-level functions and properties, each forwarding one
 * call to a member of ProfilerLog, ProfilerCommunication, ProfileData, ProfileSession,
 * ProfilerView, PStatsReader, VirtualFiles, OpenSnapshot or Utils. No logic or state lives here:
 * arguments go through unchanged, and results come straight back. Callers can import one name from
 * the package instead of the object that holds it.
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
import java.util.Comparator
import java.util.HashMap

import javax.swing.JComponent

/**
 * A getter with no backing field, so each read fetches ProfilerLog.LOG again rather than keeping a
 * copy here.
 */
val LOG: Logger
    get() = ProfilerLog.LOG

val packageName: String
    get() = ProfilerLog.packageName

/**
 * The return type is inferred from the delegate, so changing
 * ProfilerCommunication.addPathMappingsInfo changes this signature too; a null processHandler is
 * passed on as is.
 */
fun addPathMappingsInfo(profileStatData: ProfileStatData, processHandler: ProcessHandler?) = ProfilerCommunication.addPathMappingsInfo(profileStatData, processHandler)

fun allowedFunctionName(functionName: String, file: String): Boolean = ProfileData.allowedFunctionName(functionName, file)

fun buildProfileRunContentDescriptor(
        project: Project,
        consoleView: ConsoleView,
        processHandler: ProcessHandler,
        profilerCommunication: ProfilerCommunication): RunContentDescriptor = ProfileSession.buildProfileRunContentDescriptor(project, consoleView, processHandler, profilerCommunication)

/**
 * Overloaded with the FuncStat version below; Kotlin picks one by the static argument type, and
 * both yield the same Triple shape of String, String, Int.
 */
fun callId(call: CallStat): Triple<String, String, Int> = ProfileData.callId(call)

fun callId(funcStat: FuncStat): Triple<String, String, Int> = ProfileData.callId(funcStat)

fun createCallStatsList(stats: Stats, profileStats: ProfileStatData): List<FunctionStatData> = ProfileData.createCallStatsList(stats, profileStats)

fun createConsolePanel(view: ConsoleView, actions: ActionGroup): JComponent = ProfileSession.createConsolePanel(view, actions)

fun createToolbar(actions: ActionGroup): JComponent = ProfileSession.createToolbar(actions)

/**
 * The selector lambda is handed over unchanged; V must be Comparable to itself so the delegate can
 * order the extracted fields.
 */
fun <T, V: Comparable<V>> fieldComparator(getComparableField: (T) -> V): Comparator<T> = Utils.fieldComparator(getComparableField)

fun findNavigatables(project: Project, funcStat: FunctionStat, profileStats: ProfileStats): Array<out Navigatable> = ProfilerView.findNavigatables(project, funcStat, profileStats)

fun findSources(project: Project, profileStats: ProfileStats, filename: String): MutableCollection<VirtualFile> = VirtualFiles.findSources(project, profileStats, filename)

fun functionPresentableName(funcName: String, file: String): String = ProfileData.functionPresentableName(funcName, file)

fun generateSnapshotPath(project: Project): String = ProfilerCommunication.generateSnapshotPath(project)

/**
 * The parameter is java.util.HashMap, not Map, so callers must supply that concrete type; the same
 * instance reaches the delegate, which therefore sees and can change the caller's map.
 */
fun hasOnlyInternalCallers(stat: FunctionStat, map: HashMap<FunctionStat, Boolean>): Boolean = ProfileData.hasOnlyInternalCallers(stat, map)

/**
 * Like the other constant properties below, this is re-read from ProfilerView on every access
 * instead of being stored.
 */
val CALL_GRAPH_VIEW: DataKey<CallGraphView>
    get() = ProfilerView.CALL_GRAPH_VIEW

val EXEC_STAT: String
    get() = ProfilerView.EXEC_STAT

val FUNCTION_STAT: DataKey<FunctionStat>
    get() = ProfilerView.FUNCTION_STAT

val NAVIGATE_TO_SOURCE: String
    get() = ProfilerView.NAVIGATE_TO_SOURCE

val POPUP_ACTIONS: String
    get() = ProfilerView.POPUP_ACTIONS

val SHOW_ON_CALL_GRAPH: String
    get() = ProfilerView.SHOW_ON_CALL_GRAPH

fun isEntryPoint(name: String, file: String): Boolean = ProfileData.isEntryPoint(name, file)

fun isHelper(file: String): Boolean = ProfileData.isHelper(file)

fun isInternalCall(stat: FunctionStat): Boolean = ProfileData.isInternalCall(stat)

/**
 * Both paths may be null and the result may be null, matching PStatsReader's signature; callers
 * must handle a null result.
 */
fun loadPstatFromFile(sdkPath: String?, filePath: String?): ProfileStatData? = PStatsReader.loadPstatFromFile(sdkPath, filePath)

fun moduleName(funcName: String, file: String): String = ProfileData.moduleName(funcName, file)

fun navigate(navigatables: Array<out Navigatable>) = ProfilerView.navigate(navigatables)

/**
 * Unlike fieldComparator, this takes a full two-argument compare function rather than a field
 * selector.
 */
fun <T> nullableComparator(compareFunc: (T, T) -> Int): Comparator<T> = Utils.nullableComparator(compareFunc)

fun openProfileResultsInEditor(project: Project, profileData: ProfileStats, file: String?) = ProfileSession.openProfileResultsInEditor(project, profileData, file)

fun openSnapshotInEditor(sdk: Sdk?, project: Project, pstatFile: String) = OpenSnapshot.openSnapshotInEditor(sdk, project, pstatFile)

fun originalVirtualFile(file: VirtualFile): VirtualFile = VirtualFiles.originalVirtualFile(file)

fun parsePStats(sdk: Sdk?, file: String): ProfileStats? = PStatsReader.parsePStats(sdk, file)

/**
 * Takes Int counts and returns the formatted String exactly as Utils.percent produces it,
 * including any case where total is zero.
 */
fun percent(value: Int, total: Int): String = Utils.percent(value, total)

fun processResponse(project: Project, sdk: Sdk, response: ProfilerResponse, processHandler: ProcessHandler?) = ProfilerCommunication.processResponse(project, sdk, response, processHandler)

fun processSavedSnapshot(project: Project, sdk: Sdk, snapshotpath: String) = ProfileSession.processSavedSnapshot(project, sdk, snapshotpath)

/**
 * The stream is read by the delegate, so its position after the call depends on how much
 * ProfilerCommunication consumes.
 */
fun readProfilerResponse(reader: DataInputStream): ProfilerResponse = ProfilerCommunication.readProfilerResponse(reader)

/**
 * Same result type as readProfilerResponse but taking bytes already in memory instead of a stream.
 */
fun readResponseFromArray(array: ByteArray): ProfilerResponse = ProfilerCommunication.readResponseFromArray(array)

/**
 * Returns a non-null String for every input, as the delegate's signature requires.
 */
fun tryRemap(file: String, profileStats: ProfileStats): String = ProfilerView.tryRemap(file, profileStats)
