package com.jetbrains.rdserver.projectView

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.jetbrains.codeWithMe.model.RdProjectViewAsyncPane
import com.jetbrains.codeWithMe.model.projectViewModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocolModel

/**
 * The project view of a remote client's session: each pane the host provides is put on the session's project view
 * model and kept in step with the pane by a binding, which also serves the client's requests.
 */
class BackendProjectViewHost(private val session: ClientProjectSession) : Disposable {
  companion object {
    fun getInstance(session: ClientProjectSession): BackendProjectViewHost = session.getService(BackendProjectViewHost::class.java)
  }

  private val lifetime = LifetimeDefinition()
  private val bindings = HashMap<String, BackendProjectViewPaneBinding>()

  init {
    val providers: List<BackendProjectPaneProvider> = listOf(session.project.service<BackendProjectViewPaneProvider>())
    for (provider in providers) {
      val paneId = provider.getProjectViewPane().id
      val model = RdProjectViewAsyncPane()
      session.protocolModel.projectViewModel.panes[paneId] = model
      bindings[paneId] = BackendProjectViewPaneBinding(lifetime, lifetime.coroutineScope, session, provider, model)
    }
  }

  /** Selects the element, or else the file, in the client's pane of that id. */
  fun select(paneId: String, element: PsiElement?, file: VirtualFile?, requestFocus: Boolean) {
    bindings[paneId]?.select(element, file, requestFocus)
  }

  override fun dispose() {
    lifetime.terminate()
  }
}
