/*
 * Allows reloading a document from disk for any non-Jupyter file and for `JupyterVirtualFile`
 * instances, but vetoes it for every other Jupyter-type file.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentSynchronizationVetoer
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType

class JupyterSynchronizationVetoer : FileDocumentSynchronizationVetoer() {

  override fun mayReloadFileContent(file: VirtualFile, document: Document) = file.fileType != JupyterFileType || file is JupyterVirtualFile
}
