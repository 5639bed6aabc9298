package com.jetbrains.rdserver.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndResult
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import javax.swing.JTree

/** A pane provider that takes drops from a client: what kind of target each node is, and doing a drop. */
interface BackendProjectPaneDnDSupport {
  fun getType(node: AbstractTreeNode<*>): RdDndTargetType

  fun isDndEnabled(session: ClientProjectSession): Boolean

  suspend fun execute(tree: JTree, request: BackendProjectViewDndRequest, actionType: RdDndActionType, orderType: RdDndOrderType): AbstractRdProjectViewDndResult
}
