/*
 * Offers a "save as" for a text output shown in Jupyter files. It takes the whole document of the
 * editor component in focus, encodes it as UTF-8 bytes and writes them out as output.txt.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType

class JupyterSaveTextOutputAsAction : DumbAwareAction() {
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val file = e.getData(PlatformDataKeys.VIRTUAL_FILE)
        // Visibility depends only on the file type; a missing file counts as not Jupyter.
        presentation.isEnabledAndVisible = file?.fileType == JupyterFileType
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Only an EditorComponentImpl context yields text; any other component, or a missing one,
        // makes this a no-op.
        val output = (e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT) as? EditorComponentImpl)
            ?.editor
            ?.document
            ?.text
            ?.encodeToByteArray() ?: return
        e.writeOutput(output, "output.txt")
    }
}
