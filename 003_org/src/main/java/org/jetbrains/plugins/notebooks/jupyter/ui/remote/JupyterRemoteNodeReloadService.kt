package org.jetbrains.plugins.notebooks.jupyter.ui.remote

/**
 * Reloads the selected nodes of the remote Jupyter servers' trees from their servers.
 */
interface JupyterRemoteNodeReloadService {
  fun reloadNodes(nodes: Collection<JupyterRemoteNode>)
}
