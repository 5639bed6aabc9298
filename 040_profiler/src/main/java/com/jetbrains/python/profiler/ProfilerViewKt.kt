/*
 * Declares the profiler's action and data-key identifiers, and turns a profiled function's
 * recorded file and line into editor navigation targets, mapping remote paths to local ones when
 * the profile carries a path mapping.
 */
@file:JvmName("ProfilerViewKt")

package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiManager
import com.intellij.util.PathMapper
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.callgraph.CallGraphView
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.remote.PythonRemoteInterpreterManager

val POPUP_ACTIONS = "PyProfiler.Popup.Actions"

val EXEC_STAT = "PyProfiler.ExecutionStats"

val NAVIGATE_TO_SOURCE = "PyProfile.NavigateToSource"

val SHOW_ON_CALL_GRAPH = "PyProfile.ShowOnCallGraph"

val FUNCTION_STAT: DataKey<FunctionStat> = DataKey.create("FunctionStat")

val CALL_GRAPH_VIEW: DataKey<CallGraphView> = DataKey.create("CallGraphView")


/**
 * The mapper is read from the profile's user data; without one the path is returned unchanged.
 */
fun tryRemap(file: String, profileStats: ProfileStats): String {
  val pathMapper: PathMapper? = profileStats.getUserData(PythonRemoteInterpreterManager.PATH_MAPPING_SETTINGS_KEY)
  return if (pathMapper != null) pathMapper.convertToLocal(file) else file
}

fun findNavigatables(project: Project, funcStat: FunctionStat, profileStats: ProfileStats) =
    findSources(project, profileStats, funcStat.file).map<VirtualFile, Navigatable?> {
      val psiFile = PsiManager.getInstance(project).findFile(it)
      if (psiFile is PyFile) {
        // In a Python file, a top-level function with the recorded name is preferred; failing
        // that, the recorded line at column 0 is used.
        psiFile.findTopLevelFunction(funcStat.name) ?: OpenFileDescriptor(project, it, funcStat.line, 0)
      }
      else {
        // Non-Python files yield null and are removed by the following filter.
        null
      }
    }
        .filterNotNull()
        .toTypedArray()

fun navigate(navigatables: Array<out Navigatable>) {
  UIUtil.invokeLaterIfNeeded {
    // Only the first target that can navigate is opened; an empty array does nothing.
    for (nav in navigatables) if (nav.canNavigate()) {
      nav.navigate(true)
      break
    }
  }
}
