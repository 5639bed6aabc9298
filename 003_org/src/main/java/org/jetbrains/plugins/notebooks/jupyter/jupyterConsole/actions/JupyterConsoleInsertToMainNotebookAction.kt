/*
 * Copies a Jupyter cell's text from the console into the console's main notebook editor. update
 * hides the action when the event's editor yields no EditorImpl virtual file, and shows it when
 * that file carries the console flag. actionPerformed trims the cell text, resolves the notebook
 * backing the console file, and fetches that notebook's existing console view from
 * JupyterConsoleService. It then passes the text and the notebook's main editor to addNewCell.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.actions.getEditor
import org.jetbrains.plugins.notebooks.jupyter.actions.getJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterFileEditor
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleService
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleView

class JupyterConsoleInsertToMainNotebookAction :
    AnAction(
        JupyterBundle.message("action.InsertCellToMainNotebookFile.JupyterConsole.text"),
        JupyterBundle.message("action.InsertCellToMainNotebookFile.JupyterConsole.description"),
        AllIcons.Actions.PreviousOccurence) {

    override fun update(e: AnActionEvent) {
        val consoleVirtualFile = getConsoleVirtualFile(e)
        if (consoleVirtualFile == null) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        // Only a true flag turns the action on. When the flag is absent or false, the presentation
        // keeps whatever state it already had.
        if (consoleVirtualFile.getUserData(JupyterConsoleService.CONSOLE_KEY) == true) {
            e.presentation.isEnabledAndVisible = true
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun actionPerformed(e: AnActionEvent) {
        val cell = getJupyterCell(e) ?: return
        // Drops the first four characters of the cell text. A cell whose text is null ends the
        // action.
        val text = cell.text?.substring(4) ?: return

        val consoleVirtualFile = getConsoleVirtualFile(e) ?: return
        val notebookFile = BackedNotebookVirtualFile.takeIfBacked(consoleVirtualFile) ?: return
        val service = service<JupyterConsoleService>()
        // Returns without inserting anything when the service gives no console view for this
        // notebook.
        val consoleView = service.getConsoleView(notebookFile, false) ?: return
        val mainEditor = getMainEditor(consoleView)
        consoleView.addNewCell(text, mainEditor)
    }

    /**
     * Takes the first editor opened for the notebook file behind the console. Its inner editor is
     * returned only when that is a JupyterFileEditor; otherwise null goes on to addNewCell.
     */
    private fun getMainEditor(consoleView: JupyterConsoleView): Editor? =
        FileEditorManager.getInstance(consoleView.project)
            .getEditors(consoleView.realNotebookVirtualFile.file)
            .first()
            .let { if (it is JupyterFileEditor) it.editor else null }

    /**
     * Returns null when the event has no editor or the editor is not an EditorImpl. Both update
     * and actionPerformed start from this file.
     */
    private fun getConsoleVirtualFile(e: AnActionEvent): VirtualFile? = getEditor(e)?.let { it as? EditorImpl }?.virtualFile
}
