/*
 * Hooks the backend code-structure model when its extension is created: for as long as the
 * lifetime lasts, each tree list sent on treeNodes triggers a rebuild via
 * updateFileStructureModel, and the Structure tool window's visibility is reported once at setup.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.rd.ide.model.CodeStructureTreeModel
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime

@Suppress("unused")
class FrontendFileStructureProtocolListener : SolutionExtListener<CodeStructureTreeModel> {

  override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: CodeStructureTreeModel) {
    model.treeNodes.advise(lifetime) {
      LOG.trace("Received file structure tree from backend. Number of tree elements is " + it.treeNodes.size + ".")
      updateFileStructureModel(lifetime, it, model, it.documentTimestamp, session.project)
    }
    sendToolwindowVisibilityState(ToolWindowManager.getInstance(session.project), model)
  }
}
