/*
 * Message-bus contract for announcing a notebook's newly read variables after a state is stored;
 * values may be null, and the topic uses this interface's qualified name.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.completion

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import com.intellij.xdebugger.frame.XValueChildrenList

interface JupyterRuntimeProcessListener {
  fun pythonEnvironmentUpdated(virtualFile: VirtualFile, values: XValueChildrenList?)

  companion object {
    val TOPIC: Topic<JupyterRuntimeProcessListener> = Topic.create(JupyterRuntimeProcessListener::class.java.name, JupyterRuntimeProcessListener::class.java)
  }
}
