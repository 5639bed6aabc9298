/*
 * Sets up a profiler run. A session connects the profiler communication over a server socket to
 * the run's process, then builds the run tab descriptor. That descriptor's console panel carries a
 * toolbar with snapshot, stop and close actions. Helper functions build the panel and toolbar and
 * open saved snapshots or profile results in an editor.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.ExecutionResult
import com.intellij.execution.actions.StopProcessAction
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.actions.CloseAction
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.net.ServerSocket
import javax.swing.JComponent
import javax.swing.JPanel

// *** Everything that's needed for a profiler session ***
class ProfileSession(
    val project: Project,
    sdk: Sdk,
    executionResult: ExecutionResult,
    val serverSocket: ServerSocket
) {
    /**
     * Built before the descriptor because the snapshot action on its toolbar needs it.
     */
    val profilerCommunication = ProfilerCommunication(project, sdk, serverSocket, executionResult.processHandler)
    /**
     * The cast fails if the execution console is not a ConsoleView.
     */
    val contentDescriptor: RunContentDescriptor = buildProfileRunContentDescriptor(
        project, executionResult.executionConsole as ConsoleView, executionResult.processHandler, profilerCommunication
    )
}

fun buildProfileRunContentDescriptor(
        project: Project,
        consoleView: ConsoleView,
        processHandler: ProcessHandler,
        profilerCommunication: ProfilerCommunication
): RunContentDescriptor {
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    val actions = DefaultActionGroup()
    val consolePanel = createConsolePanel(consoleView, actions)

    val descriptor = RunContentDescriptor(consoleView, processHandler, consolePanel, "", AllIcons.Actions.Profile)
    // Actions go in only after the descriptor exists, because the close action needs the
    // descriptor and the descriptor needs the panel holding this group.
    actions.add(SnapshotAction(project, profilerCommunication, processHandler))
    actions.add(StopProcessAction("Stop process", "Stops current process", processHandler))
    actions.add(CloseAction(executor, descriptor, project))
    return descriptor
}

fun createConsolePanel(view: ConsoleView, actions: ActionGroup): JComponent {
    val panel = JPanel()
    panel.layout = BorderLayout()
    panel.add(view.component, BorderLayout.CENTER)
    panel.add(createToolbar(actions), BorderLayout.WEST)
    return panel
}

fun createToolbar(actions: ActionGroup): JComponent {
    // Passing false makes the toolbar vertical, which fits its place on the panel's west edge.
    val actionToolbar = ActionManager.getInstance().createActionToolbar(ActionPlaces.UNKNOWN, actions, false)
    val component = actionToolbar.component
    return component
}

/**
 * The call to openSnapshotInEditor passes the sdk before the project.
 */
fun processSavedSnapshot(project: Project, sdk: Sdk, snapshotpath: String) {
    openSnapshotInEditor(sdk, project, snapshotpath)
}

fun openProfileResultsInEditor(project: Project, profileData: ProfileStats, file: String?) {
    // Opens the editor on the UI thread, running at once if already there; the file wraps the
    // stats and the optional file name.
    UIUtil.invokeLaterIfNeeded {
        FileEditorManager.getInstance(project).openFile(ProfilerSessionVirtualFileImpl(profileData, file), true)
    }
}
