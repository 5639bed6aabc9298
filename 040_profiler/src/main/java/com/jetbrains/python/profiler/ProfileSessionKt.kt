/*
 * Builds the run tab for a profiling session and opens profile statistics in an editor.
 * buildProfileRunContentDescriptor wraps the console in a panel with a vertical toolbar on its
 * left. It then fills the toolbar with snapshot, stop and close actions tied to the same process
 * handler. Saved snapshots and in-memory stats both end up in an editor tab, and the in-memory
 * stats are wrapped in a virtual file.
 */
@file:JvmName("ProfileSessionKt")

package com.jetbrains.python.profiler

import com.intellij.execution.actions.StopProcessAction
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.actions.CloseAction
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Construct a run content descriptor that contains snapshot, stop and close actions
 * and a console that contains profiler output
 */
 internal fun buildProfileRunContentDescriptor(project: Project,
                                               consoleView: ConsoleView,
                                               processHandler: ProcessHandler,
                                               profilerCommunication: ProfilerCommunication,
                                               name: String): RunContentDescriptor {
  val executor = DefaultRunExecutor.getRunExecutorInstance()
  val toolbarActions = DefaultActionGroup()

  //Build a panel with console and toolbar
  val panel = createConsolePanel(consoleView, toolbarActions)

  val descriptor = RunContentDescriptor(consoleView, processHandler, panel, name, AllIcons.Actions.Profile)
  // The actions go in only after the descriptor exists because CloseAction needs it. The toolbar
  // built above reads this same group, so they still show up there.
  toolbarActions.add(SnapshotAction(project, profilerCommunication, processHandler))
  toolbarActions.add(StopProcessAction("Stop process", "Stops current process", processHandler))
  toolbarActions.add(CloseAction(executor, descriptor, project))
  return descriptor
}

/**
 * The console fills the center and the toolbar sits on the west edge.
 */
private fun createConsolePanel(view : ConsoleView, actions : ActionGroup) : JComponent {
  val result = JPanel()
  result.layout = BorderLayout()
  result.add(view.component, BorderLayout.CENTER)
  result.add(createToolbar(actions), BorderLayout.WEST)
  return result
}

private fun createToolbar(actions : ActionGroup) : JComponent {
  // Passing false makes the toolbar vertical, which fits its place on the panel's left side.
  val toolbar = ActionManager.getInstance().createActionToolbar("unknown", actions, false)
  return toolbar.component
}

/**
 * Open a saved snapshot (function stats) in the profile stats view
 */
fun processSavedSnapshot(project: Project, sdk: Sdk, snapshotpath: String) {
  openSnapshotInEditor(sdk, project, snapshotpath)
}

/**
 * Editor calls must run on the event dispatch thread, so the open runs there, at once if already
 * on it and queued otherwise.
 */
fun openProfileResultsInEditor(project : Project, profileData: ProfileStats, file : String?) = UIUtil.invokeLaterIfNeeded {
  val fileEditorManager = FileEditorManager.getInstance(project)
  // The true argument gives focus to the newly opened editor.
  fileEditorManager.openFile(ProfilerSessionVirtualFileImpl(profileData, file), true)
}
