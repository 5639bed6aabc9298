/*
 * Declares a listener interface that takes a notebook VirtualFile, plus the message-bus Topic that
 * publishers and subscribers share.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic

interface JupyterRestartKernelListener {
  fun inActionPerformed(notebookFile: VirtualFile)

  companion object {
    val TOPIC: Topic<JupyterRestartKernelListener> = Topic(JupyterRestartKernelListener::class.java)
  }
}
