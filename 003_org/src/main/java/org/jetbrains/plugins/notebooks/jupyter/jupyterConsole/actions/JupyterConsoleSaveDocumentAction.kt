/*
 * Saves the console's history as a notebook file. The history viewer's notebook is serialized to
 * JSON bytes. A save dialog limited to the ipynb extension then opens in the project's data path
 * root with a default name. The bytes are written to the chosen path, and write failures are
 * reported through the package logger.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.project.ProjectUtil
import java.nio.file.Files
import java.nio.file.Paths
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.getNotebook
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleView

class JupyterConsoleSaveDocumentAction(private val consoleView: JupyterConsoleView) :
    AnAction(
        JupyterBundle.message("action.save.notebook.JupyterConsole.text"),
        JupyterBundle.message("action.save.notebook.JupyterConsole.description"),
        AllIcons.Actions.MenuSaveall
    ) {
    override fun actionPerformed(e: AnActionEvent) {
        val descriptor = FileSaverDescriptor(
            JupyterBundle.message("action.save.notebook.JupyterConsole.text"), "", "ipynb")
        // The bytes are built before the project check and the dialog, so the saved content is the
        // history as it stood when the action fired.
        val notebookText = getNotebook(consoleView.historyViewer as EditorImpl).notebook.json.toString().toByteArray()
        val projectRootDir = e.project?.let { ProjectUtil.getProjectDataPathRoot(it) } ?: return
        val dialog = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, e.project)
        // A null result, meaning no file was chosen, ends the action without writing.
        val chosenFile = dialog.save(projectRootDir, "Notebook.ipynb")
        val targetFile = chosenFile?.file ?: return
        try {
            // Files.write with default options creates or truncates the target, so an existing
            // file at that path is replaced.
            Files.write(Paths.get(targetFile.path), notebookText)
        } catch (e: Exception) {
            LOG.error("Failed to save Notebook file \"${targetFile.absolutePath}\"", e)
        }
    }
}
