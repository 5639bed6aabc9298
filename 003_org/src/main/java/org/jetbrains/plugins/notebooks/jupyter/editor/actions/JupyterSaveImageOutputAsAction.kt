/*
 * Offers a "save as" for a rendered image output in Jupyter editors. It reads the image type and
 * base64 payload that the image output component placed in the data context, decodes them to bytes
 * and writes them out under a default name.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.jupyter.editor.isJupyter
import org.jetbrains.plugins.notebooks.jupyter.editor.outputs.JupyterImageOutputComponentFactory
import java.util.Base64

class JupyterSaveImageOutputAsAction : DumbAwareAction() {
    /**
     * update only reads the data context and the editor flag, so it runs on a background thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val editor: Editor? = e.getData(PlatformDataKeys.EDITOR)
        // Without an editor in the context, the action is hidden and disabled.
        if (editor == null) {
            presentation.isEnabledAndVisible = false
            return
        }
        presentation.isEnabledAndVisible = editor.isJupyter
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Expects a Pair of image type and base64 text; if the key is absent or holds something
        // else, the action does nothing.
        val imageData = e.getData(JupyterImageOutputComponentFactory.ORIGINAL_IMAGE) as? Pair<*, *> ?: return
        // These casts throw if either element is not a String.
        val imageType = imageData.first as String
        val base64Data = imageData.second as String
        // The MIME decoder ignores line separators and other characters outside the base64
        // alphabet, so wrapped payloads decode.
        val byteData = Base64.getMimeDecoder().decode(base64Data)
        // The default file name takes the type as its extension, for example "png" gives
        // output.png.
        e.writeOutput(byteData, "output.$imageType")
    }
}
