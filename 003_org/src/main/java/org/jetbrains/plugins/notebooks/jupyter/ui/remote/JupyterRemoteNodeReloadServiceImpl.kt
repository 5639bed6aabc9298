/*
 * Project service that runs reloads of remote tree nodes in the background. Each call wraps its
 * nodes in a ReloadSession and submits that session's launch to a pool with one thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.ui.remote

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.ExecutorService

class JupyterRemoteNodeReloadServiceImpl(val project: Project) : JupyterRemoteNodeReloadService, Disposable {
  /**
   * A bound of 1 runs sessions one at a time, in the order they were submitted. The pool is tied
   * to this disposable.
   */
  private val executor: ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor(
    "Jupyter Reload File Pool", AppExecutorUtil.getAppExecutorService(), 1, this)

  override fun reloadNodes(nodes: Collection<JupyterRemoteNode>) {
    // An empty collection is rejected with an exception before anything is queued.
    if (nodes.isEmpty()) throw IllegalArgumentException("An empty collection of nodes to reload was passed.")

    val session = ReloadSession(project, nodes)
    executor.submit { session.launch() }
  }

  /**
   * Nothing is released here; the pool was registered with this service as its parent.
   */
  override fun dispose() = Unit
}
