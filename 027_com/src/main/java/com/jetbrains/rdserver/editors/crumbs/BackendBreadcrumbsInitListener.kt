/*
 * Connects breadcrumb panels of editors owned by non-local clients to the rd text control model.
 * On registration it sets areCrumbsAvailable, registers disposal cleanup that clears the flag and
 * the crumb session, and adds a BackendBreadcrumbListener.
 */
package com.jetbrains.rdserver.editors.crumbs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.util.Disposer
import com.intellij.xml.breadcrumbs.BreadcrumbsInitListener
import com.intellij.xml.breadcrumbs.BreadcrumbsPanel
import com.jetbrains.rd.ide.editor.areCrumbsAvailable
import com.jetbrains.rd.ide.editor.crumbsSession
import com.jetbrains.rd.ide.model.TextControlModel
import com.jetbrains.rdserver.editors.BackendEditorHost

/**
 * A listener of breadcrumb initialization on backend. Adds a [BackendBreadcrumbListener] to editor breadcrumbs for editors
 * that are not on local client switching the [TextControlModel.areCrumbsAvailable] flag for client to true. Cleans up editors
 * breadcrumbs info for the [TextControlModel] on disposing.
 */
internal class BackendBreadcrumbsInitListener : BreadcrumbsInitListener {
  override fun breadcrumbsPanelRegistered(wrapper: BreadcrumbsPanel, fileEditor: FileEditor, manager: FileEditorManager) {
    // Only a TextEditor exposes the Editor used below, so other file editors are skipped.
    if (fileEditor !is TextEditor) return

    val editor = fileEditor.editor
    // The local client's editors are skipped, so crumbs are published only for editors owned by
    // other clients.
    if (ClientId.isLocal(ClientEditorManager.getClientId(editor))) {
      BackendBreadcrumbListener.logger.trace { "Ignoring local editor $fileEditor" }
      return
    }
    // A missing model or property is only logged; cleanup and the listener are still registered
    // below.
    BackendEditorHost.getTextControlModel(editor)
      ?.areCrumbsAvailable?.set(true)
      ?: run { BackendBreadcrumbListener.logger.trace { "No crumbs property for $fileEditor, cannot enable crumbs" } }

    // The model is looked up again at disposal rather than captured, so a model gone by then is
    // just skipped.
    Disposer.register(wrapper, Disposable {
      BackendEditorHost.getTextControlModel(editor)
        ?.areCrumbsAvailable?.set(false)
        ?: run { BackendBreadcrumbListener.logger.trace { "No crumbs property for $fileEditor, cannot disable crumbs" } }
      BackendEditorHost.getTextControlModel(editor)?.crumbsSession?.set(null)
    })

    BackendBreadcrumbListener.logger.trace { "Adding BackendBreadcrumbListener for $fileEditor" }
    // Passing fileEditor as the parent disposable removes the listener when that editor is
    // disposed.
    wrapper.addBreadcrumbListener(BackendBreadcrumbListener(fileEditor), fileEditor)
  }
}
