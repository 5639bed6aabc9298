/*
 * Declares the contract for tracking the execution progress shown in each notebook cell's inlay.
 * Callers report submission, start, output and stop events per cell pointer, then read back an
 * InlayProgressStatus for display. State can be cleared per cell, per editor, or when an editor is
 * disposed.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionStatus
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.r.inlays.components.InlayProgressStatus
import org.jetbrains.plugins.notebooks.visualization.r.inlays.components.ProgressStatus

interface JupyterInlayProgressStatusManager {
  fun executionSubmitted(cellPointer: NotebookIntervalPointer)
  fun executionStarted(cellPointer: NotebookIntervalPointer, notebook: VirtualFile)
  /**
   * Answers, for one cell within the given session, whether output has been recorded.
   */
  fun hasOutput(cellPointer: NotebookIntervalPointer, session: JupyterNotebookSession): Boolean
  fun outputAdded(cellPointer: NotebookIntervalPointer, session: JupyterNotebookSession)
  fun executionStopped(cellPointer: NotebookIntervalPointer,
                       editor: Editor,
                       jupyterStatus: JupyterExecutionStatus)

  /**
   * Returns null when no status is available for the cell in that editor.
   */
  fun getProgressStatus(editor: Editor, cellPointer: NotebookIntervalPointer): InlayProgressStatus?
  fun clearStatusForEachCell(editor: Editor)
  /**
   * Addresses the cell by project, file and index instead of by pointer, so it can be called
   * without an editor.
   */
  fun clearStatusForCell(project: Project, notebook: VirtualFile, index: Int)
  fun disposeEditor(editor: Editor)

  /**
   * Turns a plain ProgressStatus into the inlay's status form for a stopped execution.
   */
  fun buildStoppedStatus(progressStatus: ProgressStatus): InlayProgressStatus
}
