package com.jetbrains.python.profiler

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.callgraph.CallGraphView

import java.awt.BorderLayout

class ProfilerView() : ProfilerViewForm(), Disposable {

    fun init(project: Project, profileStats: ProfileStats) {
        val execStatsView = ExecStatsView(project, profileStats)
        execStatsPanel!!.add(ScrollPaneFactory.createScrollPane(execStatsView), BorderLayout.CENTER)
        val processIcon = AsyncProcessIcon("Creating call graph...")
        callTreePanel!!.add(processIcon, BorderLayout.CENTER)

        // The call graph is built off the UI thread while processIcon fills the panel; Swing
        // components are touched again only through invokeLaterIfNeeded.
        ApplicationManager.getApplication().executeOnPooledThread(object: Runnable {
            override fun run() {
                // The callback switches the tabbed pane to index 1.
                val callGraphView = CallGraphView(project, profileStats, {
                    myTabbedPane.selectedIndex = 1
                })
                execStatsView.setCallGraphView(callGraphView)
                UIUtil.invokeLaterIfNeeded {
                    // Removes processIcon so the graph replaces it rather than sharing the panel.
                    callTreePanel.removeAll()
                    callTreePanel!!.add(callGraphView, BorderLayout.CENTER) }
            };
        })

        installPopups(execStatsView)
    }

    private fun installPopups(execStatsView: ExecStatsView) {
        PopupHandler.installPopupHandler(execStatsView, POPUP_ACTIONS, EXEC_STAT)
    }

    override fun dispose() {}
}
