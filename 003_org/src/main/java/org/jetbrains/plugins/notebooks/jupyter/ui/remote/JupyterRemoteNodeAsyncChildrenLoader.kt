package org.jetbrains.plugins.notebooks.jupyter.ui.remote

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteFileSystem
import java.util.concurrent.ConcurrentHashMap

/**
 * The children of a server's root or folder node, listed from the server in the background: until they are listed the
 * node shows a loading node, and the listing is kept until the node is reloaded.
 */
@Service(Service.Level.PROJECT)
class JupyterRemoteNodeAsyncChildrenLoader(private val project: Project) {
  private val listed = ConcurrentHashMap<JupyterRemotePath, Map<String, Boolean>>()
  private val loading: MutableSet<JupyterRemotePath> = ConcurrentHashMap.newKeySet()

  fun getChildren(node: JupyterRemoteCompositeNode): List<AbstractTreeNode<*>> {
    val names = listed[node.remotePath]
    if (names == null) {
      if (loading.add(node.remotePath)) {
        ApplicationManager.getApplication().executeOnPooledThread {
          try {
            listed[node.remotePath] = runBlocking { JupyterRemoteFileSystem.getInstance().strategy.listDirectory(node.remotePath) }
          }
          catch (e: Exception) {
            LOG.warn("Can't list ${node.remotePath}", e)
          }
          finally {
            loading.remove(node.remotePath)
          }
        }
      }
      return listOf(JupyterRemoteLoadingNode.fromNode(node))
    }
    return names.entries.sortedBy { it.key }.map { (name, isDirectory) ->
      val path = node.remotePath.child(name)
      if (isDirectory) JupyterRemoteCompositeNode(project, path, node.settings) else JupyterRemoteFileNode(project, path, node.settings)
    }
  }

  /** The listing of that node and the nodes below it is dropped: they are listed again when shown. */
  fun forgetChildren(remotePath: JupyterRemotePath) {
    listed.keys.removeIf { it.authority == remotePath.authority && it.names.take(remotePath.names.size) == remotePath.names }
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterRemoteNodeAsyncChildrenLoader::class.java)

    fun getInstance(project: Project): JupyterRemoteNodeAsyncChildrenLoader = project.service()
  }
}
