/*
 * Builds the profiler result view and the helpers that navigate from a profiled function to its
 * source. ProfilerView shows the statistics table at once, builds the call graph on a pooled
 * thread behind a spinner, and swaps the graph in on the UI thread. findNavigatables resolves a
 * FunctionStat's file through findSources, which applies any remote path mapping, and navigate
 * opens the first target that can navigate. The string constants name the popup action group and
 * place, and the DataKeys carry the selected function and the call graph view.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiManager
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.callgraph.CallGraphView
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import java.awt.BorderLayout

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
        // In a Python file, the top-level function with that name is preferred, and the line
        // position is used only when it is not found. Non-Python files give null, and
        // filterNotNull later drops them.
        val navigatable: Navigatable? = if (psiFile is PyFile) psiFile.findTopLevelFunction(funcStat.name) ?:
                          OpenFileDescriptor(project, file, funcStat.line, 0) else null
        destination.add(navigatable)
    }
    return destination.filterNotNull().toTypedArray()
}


/**
 * Without stored path mappings, the path comes back unchanged.
 */
fun tryRemap(file: String, profileStats: ProfileStats ): String {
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
    // Runs on the UI thread and stops after the first target that navigates, so any later
    // candidates are ignored. If none can navigate, nothing happens.
    UIUtil.invokeLaterIfNeeded {
        for (navigatable in navigatables) {
            if (navigatable.canNavigate()) {
                navigatable.navigate(true)
                break
            }
        }
    }
}

class ProfilerView() : ProfilerViewForm(), Disposable {

    fun init(project: Project, profileStats: ProfileStats) {
        val execStatsView = ExecStatsView(project, profileStats)
        // The form's panels must already exist, because `!!` throws otherwise.
        execStatsPanel!!.add(ScrollPaneFactory.createScrollPane(execStatsView), BorderLayout.CENTER)
        // The spinner holds the call tree slot until the graph is ready.
        val processIcon = AsyncProcessIcon("Creating call graph...")
        callTreePanel!!.add(processIcon, BorderLayout.CENTER)

        // Building the graph on a pooled thread keeps init from blocking while the table is
        // already usable.
        ApplicationManager.getApplication().executeOnPooledThread(object: Runnable {
            override fun run() {
                val callGraphView = CallGraphView(project, profileStats, {
                    // The callback given to the graph switches the tabbed pane to its second tab.
                    myTabbedPane.selectedIndex = 1
                })
                // This is set from the pooled thread, so the stats view has no graph until the
                // build finishes.
                execStatsView.callGraphView = callGraphView
                UIUtil.invokeLaterIfNeeded {
                    // removeAll takes out the spinner before the graph is added in its place.
                    callTreePanel.removeAll()
                    callTreePanel!!.add(callGraphView, BorderLayout.CENTER) }
            };
        })

        // Popups are installed right away, before the call graph exists.
        installPopups(execStatsView)
    }

    private fun installPopups(execStatsView: ExecStatsView) {
        PopupHandler.installPopupHandler(execStatsView, POPUP_ACTIONS, EXEC_STAT)
    }

    override fun dispose() {}
}
