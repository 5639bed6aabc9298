package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionStatus
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputs
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

/**
 * Every method has a default, so implementations override only the hooks they need.
 */
interface JupyterCustomizer {

  companion object {
    /**
     * This id must match the extension point declaration for implementations to be found.
     */
    private val EP_NAME = ExtensionPointName.create<JupyterCustomizer>("org.jetbrains.plugins.notebooks.jupyterCustomizer")

    /**
     * Only the first registered implementation is used. It is fetched on every access, and first()
     * throws NoSuchElementException when none is registered.
     */
    val instance: JupyterCustomizer
      get() = EP_NAME.extensionList.first()
  }

  /**
   * This method is invoked when an editor for the notebook is created.
   *
   * @param editor the newly created [com.intellij.openapi.editor.Editor] instance.
   */
  fun onEditorCreated(editor: Editor, notebook: JupyterNotebook) {}

  /**
   * This method is invoked when an editor for the notebook is about to be released.
   *
   * @param editor the editor that is going to be released.
   */
  fun onEditorDispose(editor: Editor) {}

  /**
   * This method is invoked right before the client-side execution starts.
   * It may be used for execution history clean up and such.
   *
   *
   * It's safe to access cell's Psi inside the method's body as it's still the same just before the execution.
   *
   * @param psiCell a code [JupyterCell] that's used for execution.
   */
  fun onExecutionStarted(psiCell: JupyterCell) {}

  /**
   * This method is invoked during the client-side execution when there's the new output update.
   *
   * @param value a new cell output value;
   * @param message the Jupyter message carrying the update.
   */
  fun onOutputUpdate(jupyterNotebook: JupyterNotebook, jupyterCellIndex: Int, value: JupyterOutputs, message: JupyterMessage) {}

  /** This method is invoked on an output update of the given cell. **/
  fun onOutputUpdate(jupyterNotebook: JupyterNotebook, psiCell: JupyterCell) {}

  /**
   * This method is invoked when the client-side execution has been finished.
   *
   * @param cellIndex a relative index of the executed cell within [com.intellij.psi.PsiFile];
   * @param count an execution serial number;
   * @param jupyterStatus an execution status.
   *
   * @see JupyterExecutionStatus
   */
  fun onExecutionFinished(jupyterNotebook: JupyterNotebook, cellIndex: Int, count: Int, jupyterStatus: JupyterExecutionStatus) {}

  /**
   * This method is invoked when the output of a cell has been cleared.
   *
   * @param cellIndex an index of the cell whose output has been cleared.
   */
  fun onOutputCleared(jupyterNotebook: JupyterNotebook, cellIndex: Int) {}

  /**
   * This determines if the HTML preview panel should be shown by default.
   */
  fun showHtmlPreviewPanelByDefault(): Boolean = true

  /**
   * This determines if the inline values should be shown by default.
   */
  fun showInlineValuesByDefault(): Boolean = true

  /**
   * Default span of source code cell.
   */
  val defaultSourceCodeLineSpan: Int
    get() = 1

  /**
   * Notebook can be located on remote host (i.e. WSL or SSH machine)
   * If implementation allows connecting to remote Jupyter, this flag must be true.
   */
  val supportsRemoteJupyter: Boolean
    get() = false

  /**
   * Builds VirtualFile from remote file path.
   */
  fun notebookFileSystemVirtualFileByPath(path: String): VirtualFile? = null

  /**
   * Notebook can be located on remote host (i.e. WSL or SSH machine)
   * If implementation allows connecting to remote Jupyter, this functionality must be implemented here.
   */
  val supportsUnresolvedReferenceInspectionInRemoteJupyter : Boolean?
    get() = null
}
