package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiManager
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.callgraph.CallGraphView
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.remote.PythonRemoteInterpreterManager

val POPUP_ACTIONS = "PyProfiler.Popup.Actions"

val EXEC_STAT = "PyProfiler.ExecutionStats"
val NAVIGATE_TO_SOURCE = "PyProfile.NavigateToSource"
val SHOW_ON_CALL_GRAPH = "PyProfile.ShowOnCallGraph"

val FUNCTION_STAT = DataKey.create<FunctionStat>("FunctionStat")
val CALL_GRAPH_VIEW = DataKey.create<CallGraphView>("CallGraphView")

/**
 * @param profileStats - used for remote running to remap settings
 */
fun findNavigatables(project: Project, funcStat: FunctionStat, profileStats: ProfileStats): Array<Navigatable> {
    val destination = ArrayList<Navigatable?>()
    for (file in findSources(project, profileStats, funcStat.file)) {
        val psiFile = PsiManager.getInstance(project).findFile(file)
        // The top-level function with that name is preferred, falling back to the recorded line;
        // non-Python files yield null.
        val navigatable: Navigatable? = if (psiFile is PyFile) psiFile.findTopLevelFunction(funcStat.name) ?:
                          OpenFileDescriptor(project, file, funcStat.line, 0) else null
        destination.add(navigatable)
    }
    // Nulls from non-Python or unparsed files are dropped here.
    return destination.filterNotNull().toTypedArray()
}


fun tryRemap(file: String, profileStats: ProfileStats ): String {
    // Without mapping settings, as in a local run, the path is returned unchanged.
    val pathMappings = profileStats.getUserData(PythonRemoteInterpreterManager.PATH_MAPPING_SETTINGS_KEY)
    if (pathMappings != null) {
        return pathMappings.convertToLocal(file)
    }
    return file
}

/**
 * see [UIUtil.invokeLaterIfNeeded]
 */
fun navigate(navigatables: Array<Navigatable>) {
    // This runs on the UI thread and stops after the first navigatable that can navigate, so order
    // sets priority.
    UIUtil.invokeLaterIfNeeded {
        for (navigatable in navigatables) {
            if (navigatable.canNavigate()) {
                navigatable.navigate(true)
                break
            }
        }
    }
}
