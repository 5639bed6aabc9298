/*
 * Recomputes breadcrumb models off the UI thread when an editor's crumbs change and publishes them
 * on the editor's text control model. breadcrumbsChanged captures the session and caret offset,
 * converts crumbs in a non-blocking read action, then updateCrumbsSession refills or replaces the
 * crumb session on the UI thread.
 */
package com.jetbrains.rdserver.editors.crumbs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.ui.components.breadcrumbs.Crumb
import com.intellij.util.application
import com.intellij.util.concurrency.NonUrgentExecutor
import com.intellij.xml.breadcrumbs.BreadcrumbListener
import com.jetbrains.rd.ide.editor.crumbsSession
import com.jetbrains.rd.ide.model.CrumbModel
import com.jetbrains.rd.ide.model.CrumbSession
import com.jetbrains.rdserver.editors.BackendEditorHost

/**
 * A listener of breadcrumbs change events on backend. Sets the new [CrumbSession] with the corresponding offset
 * and the [Crumb]s model when the editor breadcrumbs are changed.
 */
class BackendBreadcrumbListener(private val textEditor: TextEditor) : BreadcrumbListener {
  companion object {
    val logger: Logger = logger<BackendBreadcrumbListener>()
  }

  private val editor: Editor
    get() = textEditor.editor

  override fun breadcrumbsChanged(crumbs: Iterable<Crumb>) {
    // The editor's owning client picks the session the crumbs are converted for, not the caller's
    // client.
    val clientId = ClientEditorManager.getClientId(editor)
    val session = ClientId.withClientId(clientId) {
      ClientSessionsUtil.getCurrentSession(application)
    }
    // The offset is captured before the background work, so the result belongs to the caret
    // position at change time.
    val offset = editor.caretModel.offset
    logger.trace("updating crumbs for ${BackendEditorHost.textControlIdForSession(editor, session)}, offset: $offset")

    // Copying to a list snapshots the crumbs so the background task does not iterate the caller's
    // Iterable later.
    val crumbs2 = crumbs.toList()
    ReadAction.nonBlocking<List<CrumbModel>> {
      crumbs2.toModel(editor, session)
    }.expireWith(textEditor)
      .coalesceBy(this)
      .finishOnUiThread(ModalityState.defaultModalityState()) {
        updateCrumbsSession(offset, it)
      }
      .submit(NonUrgentExecutor.getInstance())
  }

  private fun updateCrumbsSession(offset: Int, model: List<CrumbModel>) {
    val currentSession = BackendEditorHost.getTextControlModel(editor)?.crumbsSession?.value
    // if we're on the same offset => just set the crumb model
    if (currentSession != null && offset == currentSession.offset) {
      currentSession.crumbs.set(model)
      return
    }

    // otherwise, create a new session and set it
    logger.trace("offsets don't match, setting new session. current offset: $offset, expected: ${currentSession?.offset}")
    // For example, if the current session is at offset 10 and crumbs were computed at 25, a new
    // session at 25 replaces it.
    val newSession = CrumbSession(offset, 0).also {
      it.crumbs.set(model)
    }
    ClientId.withExplicitClientId(ClientId.localId) {
      BackendEditorHost.getTextControlModel(editor)?.crumbsSession?.set(newSession)
    }
  }
}
