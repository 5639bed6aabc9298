package com.jetbrains.rdserver.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.jetbrains.rd.ide.model.RemoteFileAddress

/** A client's drop with the pane's nodes found for the ids it names. */
sealed class BackendProjectViewDndRequest {
  /** Nodes of the pane dropped on another node. */
  class TreeNodes(val sourceNodes: List<AbstractTreeNode<*>>, val targetNode: AbstractTreeNode<*>) : BackendProjectViewDndRequest()

  /** The client's files dropped on a node. */
  class FilesInClientFs(val remoteFiles: List<RemoteFileAddress>, val targetNode: AbstractTreeNode<*>) : BackendProjectViewDndRequest()

  /** Nodes of the pane dropped into the client's file system. */
  class FilesInBackendFs(val sourceNodes: List<AbstractTreeNode<*>>) : BackendProjectViewDndRequest()
}
