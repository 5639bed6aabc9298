/*
 * Keeps a remote client's tab title and tooltip for one editor composite matched to the backend's
 * custom tab presentation. bind starts a coroutine in the lifetime's scope that computes the
 * presentation once at start, then again for each matching update request from the guest file
 * editor manager. Each result is written to the model's tabPresentation on the EDT.
 */
package com.jetbrains.rdserver.editors.tabs

import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.EditorTabPresentationUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.FileEditorCompositeModel
import com.jetbrains.rd.ide.model.FileEditorTabPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdserver.fileEditors.GuestFileEditorManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onStart

object BackendCustomTabPresentationSynchronizer {
  fun bind(
    session: ClientProjectSession,
    composite: EditorComposite,
    compositeModel: FileEditorCompositeModel,
    lifetime: Lifetime,
  ) {
    val project = session.project
    val file = composite.file
    val guestFileEditorManager = GuestFileEditorManager.getInstance(session)

    // Runs with the session's client id as a context element, so the work happens in that client's
    // context.
    lifetime.coroutineScope.launch(session.clientId.asContextElement()) {
      guestFileEditorManager.filePresentationUpdateRequests
        // a null request applies to every tab
        .filter { it == null || it.nameSequence.contentEquals(file.nameSequence) }
        .onStart { emit(file) }
        .collect {
          val presentation = computeTabPresentation(project, file, guestFileEditorManager)
          // ModalityState.any() lets the update apply even while a modal dialog is open.
          withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
            // Checked again here because the lifetime may have ended during the computation or the
            // thread switch.
            if (lifetime.isAlive) {
              compositeModel.tabPresentation.set(presentation)
            }
          }
        }
    }
  }

  private suspend fun computeTabPresentation(
    project: Project,
    file: VirtualFile,
    guestFileEditorManager: GuestFileEditorManager,
  ): FileEditorTabPresentation? {
    // An invalid file yields null, which clears any earlier presentation in the model.
    if (!file.isValid) return null

    val title = EditorTabPresentationUtil.getCustomEditorTabTitleForRemote(
      project,
      file,
      guestFileEditorManager.allFiles,
    )
    val tooltip = EditorTabPresentationUtil.getCustomEditorTabTooltipHtml(project, file)
    // Null rather than an empty presentation when there is neither a title nor a tooltip.
    return if (title == null && tooltip == null) {
      null
    }
    else {
      FileEditorTabPresentation(title, tooltip?.toString())
    }
  }
}
