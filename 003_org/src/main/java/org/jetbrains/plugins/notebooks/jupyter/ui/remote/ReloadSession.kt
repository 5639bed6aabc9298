package org.jetbrains.plugins.notebooks.jupyter.ui.remote

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteFileSystem

/**
 * One reload of nodes: a file is downloaded afresh from its server (an open document of it is read again), a folder or
 * a server's root lists its children from the server again the next time they are shown.
 */
class ReloadSession(private val project: Project, private val nodes: Collection<JupyterRemoteNode>) {
  fun launch() {
    val fileSystem = JupyterRemoteFileSystem.getInstance()
    for (node in nodes) {
      when (node) {
        is JupyterRemoteFileNode -> {
          val oldFile = fileSystem.findFileByPath(node.remotePath)
          runBlocking { fileSystem.openAsVirtualFile(node.remotePath) }
          val document = oldFile?.let { FileDocumentManager.getInstance().getCachedDocument(it) }
          if (document != null) {
            ApplicationManager.getApplication().invokeAndWait { FileDocumentManager.getInstance().reloadFromDisk(document) }
          }
        }
        is JupyterRemoteCompositeNode -> JupyterRemoteNodeAsyncChildrenLoader.getInstance(project).forgetChildren(node.remotePath)
        is JupyterRemoteLoadingNode -> Unit
      }
    }
  }
}
