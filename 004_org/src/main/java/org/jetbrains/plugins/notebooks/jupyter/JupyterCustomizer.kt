package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionStatus
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputs
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

/**
 * Lets other plugins customize the Jupyter behavior.
 */
interface JupyterCustomizer {
  /**
   * Shows preview panel of HTML output below of table content in .html file view
   */
  fun showHtmlPreviewPanelByDefault(): Boolean = true

  fun showInlineValuesByDefault(): Boolean = true

  /**
   * Number of lines are shown for the cell when source code editing is turned off.
   */
  fun getDefaultSourceCodeLineSpan() = 1

  /**
   * Whether to show Jupyter toolwindow when cell has been run and there is no Jupyter toolwindow attached to the editor.
   */
  fun showJupyterToolwindowOnFirstExecution() = true

  fun selectVariablesTab(): Boolean = true

  /**
   * By default no cell is treated as producing asynchronous output.
   */
  fun hasAsyncOutput(psiCell: JupyterPsiCell, outputs: JupyterOutputs?): Boolean = false

  /**
   * Update notebook metadata entity about cell execution (e.g. timestamp metadata)
   */
  fun onExecutionStarted(psiCell: JupyterPsiCell) { /* NOP */ }

  /**
   * Overloaded by cell index and by PSI cell; overriding one does not route calls made to the
   * other.
   */
  fun onOutputUpdate(notebookVirtualFile: NotebookVirtualFile, project: Project, jupyterCellIndex: Int) { /* NOP */ }

  fun onOutputUpdate(notebookVirtualFile: NotebookVirtualFile, project: Project, psiCell: JupyterPsiCell) { /* NOP */ }

  /**
   * Update results of cell execution in a notebook file
   */
  fun onExecutionFinished(notebookVirtualFile: NotebookVirtualFile, project: Project, cellIndex: Int, jupyterStatus: JupyterExecutionStatus) { /* NOP */ }

  /**
   * Called on an internal error in a notebook file
   */
  fun onInternalError(notebookVirtualFile: NotebookVirtualFile, project: Project): Unit { /* NOP */ }

  /**
   * Update notebook metadata to have empty list of outputs
   */
  fun onOutputCleared(notebookVirtualFile: NotebookVirtualFile, project: Project, cellIndex: Int): Unit { /* NOP */ }

  /**
   * Called when create editor for a jupyter cell.
   */
  fun onEditorCreated(editor: Editor, notebook: JupyterNotebook) { /* NOP */ }

  /**
   * Called when editor for a jupyter cell is disposed.
   */
  fun onEditorDispose(editor: Editor) { /* NOP */ }

  /**
   * Remote Jupyter stays unsupported unless a registered customizer overrides this.
   */
  fun getSupportsRemoteJupyter(): Boolean = false

  /**
   * Nullable, so callers must treat null as no answer, distinct from both true and false.
   */
  fun getSupportsUnresolvedReferenceInspectionInRemoteJupyter(): Boolean? = null

  /**
   * The default null means no file is resolved by path.
   */
  fun notebookFileSystemVirtualFileByPath(path: String): VirtualFile? = null

  fun showEvaluateExpressionTableAction(): Boolean = true

  companion object {
    private val EP_NAME = ExtensionPointName.create<JupyterCustomizer>("org.jetbrains.plugins.notebooks.jupyterCustomizer")

    /**
     * Throws NoSuchElementException when no customizer is registered; when several are registered,
     * only the first in the list is used.
     */
    fun getInstance(): JupyterCustomizer = EP_NAME.extensionList.first()
  }
}
