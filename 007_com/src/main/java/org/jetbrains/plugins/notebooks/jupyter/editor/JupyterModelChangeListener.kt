/*
 * Writes a notebook model back to its JSON origin file whenever the notebook reports a
 * NotebookChanged event. It marks the file FORWARD in JupyterModificationManager while editing the
 * document, and skips files that JupyterDocumentSynchronizer has marked REVERSE, so the two never
 * feed each other's changes back.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LargeFileWriteRequestor
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterChangeListener
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.nbformat.NotebookChanged
import java.io.StringWriter

class JupyterModelChangeListener(private val originalFile: VirtualFile) : JupyterChangeListener,
                                                                          LargeFileWriteRequestor {
  override fun onEvent(event: JupyterEvent) {
    when (event) {
      is NotebookChanged -> {
        val modificationManager = JupyterModificationManager.getInstance()
        val notebook = event.notebook

        WriteAction.run<Throwable> {
          val document = FileDocumentManager.getInstance().getDocument(originalFile) as DocumentEx

          // REVERSE means this change came from parsing the file itself, so writing it out again
          // would loop.
          if (modificationManager.isBeingModified(originalFile) == JupyterModificationManager.ModificationDirection.REVERSE) return@run // avoid a loop
          if (document.isWritable) {
            modificationManager.acquireModificationLock(originalFile, JupyterModificationManager.ModificationDirection.FORWARD)
            document.setText(StringWriter().also { notebook.writeJson(it) }.toString())
            modificationManager.releaseModificationLock(originalFile)
          }
          else {
            // A read-only document is bypassed by writing JSON straight to the file's output
            // stream, with this listener as requestor.
            originalFile.getOutputStream(this).writer().use {
              notebook.writeJson(it)
            }
          }
        }
      }
    }
  }
}
