/*
 * Turns a flat list of structure nodes received from the backend into a tree of
 * ProtocolStructureViewTreeElement objects and hands it to the UI. updateFileStructureModel builds
 * the tree on a background dispatcher within the given lifetime, using processTree to follow child
 * indices from node 0, then switches to the EDT to apply the result. sendToolwindowVisibilityState
 * reports back through the same tree model whether the Structure tool window is visible.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.rd.ide.model.CodeStructureTreeModel
import com.jetbrains.rd.ide.model.CodeStructureTreeNode
import com.jetbrains.rd.ide.model.CodeStructureTreeNodesList
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.StructureTimestamp
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal val LOG = Logger.getInstance(FrontendFileStructureHost::class.java)

internal fun sendToolwindowVisibilityState(toolWindowManager: ToolWindowManager, treeModel: CodeStructureTreeModel) {
  // If no tool window is registered under this id, nothing is sent and the property keeps its
  // previous value.
  val toolWindow = toolWindowManager.getToolWindow("Structure") ?: return
  treeModel.toolWindowVisible.set(toolWindow.isVisible)
}

internal fun updateFileStructureModel(
  lifetime: Lifetime,
  structure: CodeStructureTreeNodesList,
  treeModel: CodeStructureTreeModel,
  documentTimestampModel: StructureTimestamp?,
  project: Project,
) {
  lifetime.coroutineScope.launch(Dispatchers.Default) {
    LOG.trace("Started updating file structure tree...")
    // The root is a placeholder with codeTree null, so navigating from it does nothing; only its
    // children come from the backend data.
    val structureTree = ProtocolStructureViewTreeElement(codeTree = null,
                                                         protocolTreeNode = CodeStructureTreeNode(0, emptyList(), emptyList(), emptyList(),
                                                                                                  false, 0, 0, "loading", "loading",
                                                                                                  null, null, false),
                                                         children = emptyArray(),
                                                         project = project,
                                                         documentId = null,
                                                         parent = null)
    structureTree.documentId = documentTimestampModel?.documentId
    structureTree.children = if (structure.treeNodes.isEmpty()) {
      emptyArray()
    } else {
      // Node 0 is the backend root and is dropped; its children go under the placeholder. For
      // [R(children 1,2), A, B] the result is A and B.
      processTree(treeModel, structure.treeNodes, 0, documentTimestampModel?.documentId, null, project).children
    }
    LOG.trace("Finished updating file structure tree. Scheduling it for UI tree update...")
    launch(Dispatchers.EDT) {
      updateFileStructureTreeInEdt(project, structure, structureTree, documentTimestampModel)
    }
  }
}

private fun processTree(
  tree: CodeStructureTreeModel,
  list: List<CodeStructureTreeNode>,
  index: Int,
  documentId: RdDocumentId?,
  parent: ProtocolStructureViewTreeElement?,
  project: Project,
): ProtocolStructureViewTreeElement {

  val element = ProtocolStructureViewTreeElement(
    codeTree = tree,
    protocolTreeNode = list[index],
    children = emptyArray(),
    project = project,
    documentId = documentId,
    parent = parent
  )
  // Child entries are indices into the flat list; an index listed under two parents yields two
  // separate elements.
  val children = list[index].children.map { c -> processTree(tree, list, c, documentId, element, project) }
  element.children = children.toTypedArray()
  return element
}
