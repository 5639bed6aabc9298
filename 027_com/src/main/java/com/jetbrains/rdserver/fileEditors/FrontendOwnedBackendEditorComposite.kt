/*
 * Backs a backend editor composite whose editors are owned by the frontend; it holds no Swing tabs
 * or focus components. At construction it binds its file to the session and registers a composite
 * id with BackendFileEditorHost. In afterFileOpen it asks the host to bind the editor list, then
 * publishes the ids both to a volatile field and to a deferred that awaitEditorIds waits on.
 * bindMockedBackendEditor can later append placeholder editors, one per provider id.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.EditorCompositeModel
import com.intellij.openapi.fileEditor.impl.EditorWithProviderComposite
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.tabs.JBTabs
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.rd.ide.model.RdFileEditorCompositeId
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rdserver.vfs.bind

import javax.swing.JComponent

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

import org.jetbrains.annotations.Nullable

internal class FrontendOwnedBackendEditorComposite(
  file: VirtualFile,
  model: Flow<EditorCompositeModel>,
  project: Project,
  coroutineScope: CoroutineScope,
  private val session: ClientProjectSession,
) : EditorWithProviderComposite(file, model, project, coroutineScope) {
  /**
   * Can be null; compositeId is then null too, and neither the composite nor placeholder editors
   * are ever bound.
   */
  private val fileId = bind(file, session.appSession, false)
  /**
   * Construction fails here if the session has no host service.
   */
  private val host = session.getService(BackendFileEditorHost::class.java)
                     ?: throw IllegalStateException("Can't find service for $session")
  val compositeId = fileId?.let { host.createCompositeId(it, this) }
  /**
   * Always replaced with a new list and never mutated, so editorId can read it without locking.
   */
  @Volatile
  private var editorIds: List<RdFileEditorId> = emptyList()
  /**
   * Completed exactly once, in afterFileOpen, with either the ids or the failure.
   */
  private val editorIdsDeferred = CompletableDeferred<List<RdFileEditorId>>()

  override fun getPreferredFocusedComponent(): JComponent? = null
  override fun getTabs(): JBTabs? = null
  override fun getFocusComponent(): JComponent? = null

  /**
   * Returns null until a matching editor is bound, including before afterFileOpen has run.
   */
  fun editorId(providerId: String): RdFileEditorId? = editorIds.firstOrNull { it.providerId == providerId }

  // Reuses an already bound editor for the provider, otherwise adds a placeholder editor and binds it to the composite.
  @RequiresEdt(generateAssertion = false)
  @Nullable
  fun bindMockedBackendEditor(providerId: String): RdFileEditorId? {
    // Reusing the existing id keeps a provider from getting a second placeholder editor.
    editorId(providerId)?.let { return it }
    val compositeId = compositeId ?: return null
    val provider = FrontendOwnedBackendFileEditorProvider(providerId)
    val editor = provider.createEditor(session.project, file)
    val editorWithProvider = FileEditorWithProvider(editor, provider)
    val editorId = host.bindFrontendOwnedMockedBackendEditor(compositeId, editorWithProvider)
    addEditor(editor, provider)
    editorIds = editorIds + editorId
    return editorId
  }

  suspend fun awaitEditorIds(): List<RdFileEditorId> = editorIdsDeferred.await()

  override suspend fun afterFileOpen(scope: CoroutineScope, model: EditorCompositeModel) {
    try {
      // Even without ids the deferred completes, with an empty list, so awaitEditorIds still
      // returns.
      val ids = if (fileId == null || compositeId == null) {
        emptyList()
      }
      else {
        host.bindFrontendOwnedComposite(fileId, this, compositeId, model.fileEditorAndProviderList)
      }
      // Replaces the whole list, including any ids that bindMockedBackendEditor appended earlier.
      editorIds = ids
      editorIdsDeferred.complete(ids)
    }
    catch (t: Throwable) {
      // Waiters in awaitEditorIds get the failure instead of hanging.
      editorIdsDeferred.completeExceptionally(t)
      // Rethrown so the caller of afterFileOpen still sees the error.
      throw t
    }
  }
}
