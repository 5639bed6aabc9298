/*
 * Tracks per-cell execution progress for Jupyter notebook editors, and which session produced each
 * cell's current output. Execution events move a cell's status from RUNNING to STOPPED_OK or
 * STOPPED_ERROR and write start and end times onto the notebook's JupyterCell. Readers get the
 * in-memory status, or else one rebuilt from those stored times. Both maps are keyed by interval
 * pointers and accessed under the instance monitor. Deleting a session clears statuses and
 * refreshes inlays on the UI thread, while disposing an editor drops statuses and output markers
 * without refreshing.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.time.ZonedDateTime
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.notebooks.core.impl.file.getNotebook
import org.jetbrains.plugins.notebooks.core.impl.file.getOriginFile
import org.jetbrains.plugins.notebooks.editor.getAllIntervalPointers
import org.jetbrains.plugins.notebooks.editor.getIntervalPointer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionStatus
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterEditorByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.getNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.visualization.NotebookCellInlayManager
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerConcurrentMap
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerFactory
import org.jetbrains.plugins.notebooks.visualization.r.inlays.components.InlayProgressStatus
import org.jetbrains.plugins.notebooks.visualization.r.inlays.components.ProgressStatus
import org.jetbrains.plugins.notebooks.visualization.r.inlays.components.StatusDateTimeStamp

class JupyterInlayProgressStatusManagerImpl(project: Project) : JupyterInlayProgressStatusManager, Disposable {
  /**
   * Latest progress status per cell; when a cell has no entry, its status is rebuilt from the
   * cell's stored execution times instead.
   */
  private val cellStatus = NotebookIntervalPointerConcurrentMap<InlayProgressStatus>(project.messageBus, this)
  /**
   * Maps a cell to the session id whose output it currently holds, so output left by an earlier
   * session does not count as current.
   */
  private val cellsWithOutput = NotebookIntervalPointerConcurrentMap<String>(project.messageBus, this)

  init {
    project.messageBus.connect(this).subscribe(JupyterRuntimeService.Listener.TOPIC, object : JupyterRuntimeService.Listener {
      override fun sessionCreated(session: JupyterNotebookSession) {}

      override fun sessionDeleted(session: JupyterNotebookSession) {
        // clearData asserts the dispatch thread, so the clearing is posted there rather than run
        // on the listener's thread; output markers are kept but inlays are refreshed.
        invokeLater {
          session.virtualFile?.getOriginFile()?.getJupyterEditorByOriginalVirtualFile()?.let {
            clearData(it, false, true)
          }
        }
      }
    })
  }

  override fun dispose() = Unit

  @Synchronized
  override fun executionSubmitted(cellPointer: NotebookIntervalPointer) {
    // A resubmitted cell has no current output until outputAdded records it again.
    cellsWithOutput.remove(cellPointer)
    updateCellStatus(cellPointer, ProgressStatus.RUNNING, JupyterBundle.message("jupyter.inlay.progress.status.running"))
  }

  @Synchronized
  override fun executionStarted(cellPointer: NotebookIntervalPointer, notebook: VirtualFile) {
    val inlayStatus = updateCellStatus(cellPointer, ProgressStatus.RUNNING)

    // If the pointer no longer resolves to a cell, the status is still updated but no time is
    // written to the cell.
    val cellLine = cellPointer.get() ?: return
    val cell = notebook.getNotebook().cells[cellLine.ordinal] as JupyterCell
    cell.executionStartTime = inlayStatus.statusDateTimeStamp?.statusStartDateTime
  }


  override fun hasOutput(cellPointer: NotebookIntervalPointer, session: JupyterNotebookSession): Boolean {
    // True only when the recorded session id equals this session's id; a missing entry or one from
    // another session gives false.
    return synchronized(this) { cellsWithOutput.get(cellPointer) } == session.sessionId
  }

  override fun outputAdded(cellPointer: NotebookIntervalPointer, session: JupyterNotebookSession) {
    synchronized(this) {
      cellsWithOutput[cellPointer] = session.sessionId
    }
  }

  @Synchronized
  override fun executionStopped(cellPointer: NotebookIntervalPointer, editor: Editor, jupyterStatus: JupyterExecutionStatus) {
    val inlayStatus = if (jupyterStatus == JupyterExecutionStatus.OK) {
      updateCellStatus(cellPointer, ProgressStatus.STOPPED_OK)
    }
    else {
      // A non-OK status is applied only to a cell still marked RUNNING, so a repeated or late stop
      // event leaves an already finished cell untouched.
      val oldInlayStatus = cellStatus[cellPointer]
      if (oldInlayStatus?.progress != ProgressStatus.RUNNING) {
        return
      }

      val newStatus = updateCellStatus(cellPointer, ProgressStatus.STOPPED_ERROR)
      // This drops the RUNNING mark of every other cell in the editor, while the STOPPED_ERROR
      // just set survives because it is no longer RUNNING.
      clearStatusForEachCell(editor)

      newStatus
    }

    val cellLine = cellPointer.get() ?: return
    val cell = getNotebook(editor).getNotebook().cells[cellLine.ordinal] as JupyterCell
    cell.executionEndTime = inlayStatus.statusDateTimeStamp?.statusStartDateTime
  }

  private fun updateCellStatus(
    cell: NotebookIntervalPointer,
    progressStatus: ProgressStatus,
    @Nls statusText: String = ""
  ): InlayProgressStatus {
    // The timestamp is built before the map entry is replaced, so it can still read the old
    // status's start time.
    val inlayStatus = InlayProgressStatus(
      progress = progressStatus,
      statusText = statusText,
      statusDateTimeStamp = createStatusTimeStamp(cell)
    )
    cellStatus[cell] = inlayStatus
    return inlayStatus
  }

  @Synchronized
  override fun clearStatusForEachCell(editor: Editor) {
    val factory = NotebookIntervalPointerFactory.get(editor)
    // Walks every cell interval of the editor and removes only statuses that are still RUNNING;
    // finished statuses are kept.
    for (cellLines in NotebookCellLines.get(editor).intervals) {
      val cellPointer = factory.create(cellLines)
      if (cellStatus[cellPointer]?.progress == ProgressStatus.RUNNING) {
        cellStatus.remove(cellPointer)
      }
    }
  }

  @Synchronized
  private fun clearStatusForCell(cellPointer: NotebookIntervalPointer) {
    cellStatus.remove(cellPointer)
  }

  override fun clearStatusForCell(project: Project, notebook: VirtualFile, index: Int) {
    // Uses the first editor open on the notebook; with no editor, or no pointer at that index,
    // nothing is cleared.
    val editor = getAllEditorsByJupyterVirtualFile(project, notebook).firstOrNull() ?: return
    val intervalPointer = getIntervalPointer(editor, index) ?: return
    clearStatusForCell(intervalPointer)
  }

  @Synchronized
  override fun getProgressStatus(editor: Editor, cellPointer: NotebookIntervalPointer): InlayProgressStatus? {
    // A live status wins; otherwise a STOPPED_OK status is rebuilt from the cell's stored times,
    // or null if either time is missing or the cell index is out of range.
    return cellStatus[cellPointer] ?: getProgressStatusFromMetadata(editor, cellPointer)
  }

  private fun getProgressStatusFromMetadata(editor: Editor, cellPointer: NotebookIntervalPointer): InlayProgressStatus? {
    val cellLine = cellPointer.get() ?: return null
    val cell = getNotebook(editor).getNotebook().cells.getOrNull(cellLine.ordinal) as JupyterCell? ?: return null
    val startTime = cell.executionStartTime ?: return null
    val endTime = cell.executionEndTime ?: return null
    return InlayProgressStatus(
      ProgressStatus.STOPPED_OK,
      "",
      StatusDateTimeStamp(startTime, endTime)
    )
  }

  override fun disposeEditor(editor: Editor) {
    clearData(editor, true, false)
  }

  fun clearData(editor: Editor, clearCellsWithOutput: Boolean, updateInlays: Boolean) {
    // Must run on the dispatch thread; the session listener reaches it through invokeLater.
    ApplicationManager.getApplication().assertIsDispatchThread()

    val cellPointers = editor.getAllIntervalPointers().toSet()
    val removedWithStatus = ArrayList<NotebookIntervalPointer>()
    // The maps are changed under the lock, while the inlay refresh below runs after the lock is
    // released and only for cells that actually lost a status.
    synchronized(this) {
      for (ptr in cellPointers) {
        if (cellStatus.remove(ptr) != null) {
          removedWithStatus.add(ptr)
        }
      }
      if (clearCellsWithOutput) {
        cellsWithOutput.removeAll(cellPointers)
      }
    }
    if (updateInlays) {
      NotebookCellInlayManager.get(editor)?.update(removedWithStatus)
    }
  }

  override fun buildStoppedStatus(progressStatus: ProgressStatus): InlayProgressStatus = InlayProgressStatus(progressStatus)

  /**
   * Pairs the start time of the cell's current status, or null when it has none, with the current
   * time.
   */
  private fun createStatusTimeStamp(cellPointer: NotebookIntervalPointer): StatusDateTimeStamp {
    val cellStartTime = cellStatus[cellPointer]?.statusDateTimeStamp?.statusStartDateTime
    val now = ZonedDateTime.now()

    return StatusDateTimeStamp(cellStartTime, now)
  }
}
