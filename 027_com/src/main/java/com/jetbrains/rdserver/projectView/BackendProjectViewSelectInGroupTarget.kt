/*
 * Adds the project view to the Select In group for remote sessions: instead of selecting locally,
 * it asks the session's BackendProjectViewHost to select the element in the current pane. Callers
 * must check canSelect before selectIn; without a remote session, selectIn logs an error and falls
 * back to the inherited behaviour.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.SelectInContext
import com.intellij.ide.impl.ProjectViewSelectInGroupTarget
import com.intellij.ide.projectView.impl.ProjectViewCurrentPaneProvider
import com.intellij.ide.projectView.impl.isProjectViewSplit
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.currentSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Backend Project view does the syncing of the file path to the client
 */
class BackendProjectViewSelectInGroupTarget : ProjectViewSelectInGroupTarget() {

  companion object {
    private val LOG = logger<BackendProjectViewSelectInGroupTarget>()
  }

  /**
   * Always reports unavailable, whatever canSelect returns.
   */
  override fun isAvailable(project: Project): Boolean = false

  override fun canSelect(context: SelectInContext): Boolean {
    // Declines when the project view is split; otherwise needs both the inherited check and a
    // remote current session.
    if(isProjectViewSplit()) return false

    val canOriginSelect = super.canSelect(context)
    val currentSession: ClientProjectSession = context.project.currentSession
    return canOriginSelect && currentSession.isRemote
  }

  override fun selectIn(context: SelectInContext, requestFocus: Boolean) {
    val clientSession = context.project.currentSession
    if (!clientSession.isRemote) {
      LOG.error("BackendProjectViewSelectInGroupTarget has been called in the monolith. `canSelect` should be called to select a proper target")
      super.selectIn(context, requestFocus)
      return
    }

    val paneId = ProjectViewCurrentPaneProvider.getInstance(context.project)?.currentPaneId
    if (paneId != null) {
      // A selector that is not a PsiElement is passed as null, with the virtual file sent
      // alongside.
      BackendProjectViewHost
        .getInstance(clientSession)
        .select(paneId, context.selectorInFile as? PsiElement?, context.virtualFile, requestFocus)
    }
    else {
      LOG.error("Current pane id is null, abort selection")
    }
  }

  override fun getToolWindowId(): String? = null

  /**
   * Lowers the inherited weight by 0.001, so this target never ties with the base one.
   */
  override fun getWeight() = super.getWeight() - 0.001f
}
