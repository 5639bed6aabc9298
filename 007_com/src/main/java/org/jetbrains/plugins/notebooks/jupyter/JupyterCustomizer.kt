/*
 * Defines an extension point through which a plugin adjusts Jupyter support: display defaults,
 * execution and output callbacks, editor create/dispose hooks and remote-Jupyter capabilities.
 * Every member has a default body, so an implementation overrides only what it needs, and the
 * callbacks do nothing unless overridden. Code reaches the active implementation through the
 * companion's instance property.
 */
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
 * This is an extension point interface to customize Jupyter support.
 */
interface JupyterCustomizer {
    fun showHtmlPreviewPanelByDefault(): Boolean = true

    fun showInlineValuesByDefault(): Boolean = true

    val defaultSourceCodeLineSpan: Int
        get() = 1

    /** Shows jupyter toolwindow on first execution */
    fun showJupyterToolwindowOnFirstExecution(): Boolean = true

    /** Selects variables tab */
    fun selectVariablesTab(): Boolean = true

    /**
     * Defaults to false, meaning a cell's outputs are not treated as arriving asynchronously.
     */
    fun hasAsyncOutput(psiCell: JupyterPsiCell, outputs: JupyterOutputs?): Boolean = false

    fun onExecutionStarted(psiCell: JupyterPsiCell) {}

    /**
     * Two overloads report an output update: one identifies the cell by its index, the other by
     * its PSI cell.
     */
    fun onOutputUpdate(notebookVirtualFile: NotebookVirtualFile, project: Project, jupyterCellIndex: Int) {}

    fun onOutputUpdate(notebookVirtualFile: NotebookVirtualFile, project: Project, psiCell: JupyterPsiCell) {}

    fun onExecutionFinished(notebookVirtualFile: NotebookVirtualFile,
                            project: Project,
                            cellIndex: Int,
                            jupyterStatus: JupyterExecutionStatus) {
    }

    fun onInternalError(notebookVirtualFile: NotebookVirtualFile, project: Project) {}

    fun onOutputCleared(notebookVirtualFile: NotebookVirtualFile, project: Project, cellIndex: Int) {}

    fun onEditorCreated(editor: Editor, notebook: JupyterNotebook) {}

    fun onEditorDispose(editor: Editor) {}

    val supportsRemoteJupyter: Boolean
        get() = false

    /**
     * Nullable, with null as the default, which gives callers a third answer besides true and
     * false.
     */
    val supportsUnresolvedReferenceInspectionInRemoteJupyter: Boolean?
        get() = null

    /**
     * The default finds no file for any path.
     */
    fun notebookFileSystemVirtualFileByPath(path: String): VirtualFile? {
        return null
    }

    fun showEvaluateExpressionTableAction(): Boolean {
        return true
    }

    companion object {
        private val EP_NAME = ExtensionPointName.create<JupyterCustomizer>("org.jetbrains.plugins.notebooks.jupyterCustomizer")

        /**
         * Reads the extension list on every access, and first() throws NoSuchElementException when
         * no implementation is registered.
         */
        val instance: JupyterCustomizer
            get() = EP_NAME.getExtensionList().first()
    }
}
