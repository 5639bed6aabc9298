/*
 * Turns a profiler call record into editor locations and jumps to one. findNavigatables checks
 * each source file found for the record's file, and navigate opens the first entry that can
 * navigate, on the UI thread.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiManager
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.callgraph.CallGraphView
import com.jetbrains.python.psi.PyFile

const val POPUP_ACTIONS = "PyProfiler.Popup.Actions"
const val EXEC_STAT = "PyProfiler.ExecutionStats"
val FUNCTION_STAT: DataKey<FunctionStat> = DataKey.create("FunctionStat")
val CALL_GRAPH_VIEW: DataKey<CallGraphView> = DataKey.create("CallGraphView")

fun findNavigatables(project: Project, callStat: CallStat, localPathFunction: (String) -> String): Array<Navigatable> =
  findSources(project, callStat.file, localPathFunction).mapNotNull { f ->
    PsiManager.getInstance(project).findFile(f)?.let { psi ->
      if (psi is PyFile) {
        // Prefers the top-level function named in the record; if there is none, it falls back to
        // the recorded line at column 0. Files that are not Python files yield nothing.
        psi.findTopLevelFunction(callStat.name) ?: OpenFileDescriptor(project, f, callStat.line, 0)
      } else null
    }
  }.toTypedArray()


fun navigate(navigatables: Array<Navigatable>) {
  UIUtil.invokeLaterIfNeeded { navigatables.firstOrNull { it.canNavigate() }?.navigate(true) }
}
