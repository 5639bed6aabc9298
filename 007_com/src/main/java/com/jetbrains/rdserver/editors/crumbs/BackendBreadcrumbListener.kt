/*
 * Publishes an editor's breadcrumb changes into the crumb session of its backend text control
 * model. Each change resolves the app session of the client that owns the editor and reads the
 * caret offset. If the current crumb session was made for that same offset, its crumb list is
 * replaced. Otherwise a new session keyed by this offset is built, filled, and set on the model
 * while the local client id is active.
 */
package com.jetbrains.rdserver.editors.crumbs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.ui.components.breadcrumbs.Crumb
import com.intellij.util.application
import com.intellij.xml.breadcrumbs.BreadcrumbListener
import com.jetbrains.rd.ide.editor.crumbsSession
import com.jetbrains.rd.ide.model.CrumbSession
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.editors.getTextControlId

/**
 * One listener per editor; every breadcrumb update for that editor arrives through
 * breadcrumbsChanged.
 */
internal class BackendBreadcrumbListener(private val editor: Editor) : BreadcrumbListener {
    override fun breadcrumbsChanged(crumbs: Iterable<Crumb>) {
        // Resolve the session of the client that owns this editor
        val session: ClientAppSession = ClientId.withClientId(ClientEditorManager.getClientId(editor)) {
            ClientSessionsUtil.getCurrentSession(application)
        }

        val offset = editor.caretModel.offset
        // Update the existing crumb session or add a new one
        val textControlModel = BackendEditorHost.getTextControlModel(editor)
        val crumbSession = textControlModel?.crumbsSession?.value

        logger.trace("Updating breadcrumbs for editor ${editor.getTextControlId()} at offset $offset")
        // A null model or session, or a caret that moved, falls to the else branch; for example a
        // session made at offset 40 with the caret now at 52 gets a new session.
        if (crumbSession != null && offset == crumbSession.offset) {
            // Converts the crumbs with toModel for the owning client's session and replaces the
            // list inside the existing session object.
            crumbSession.crumbs.set(toModel(crumbs, editor, session))
        } else {
            logger.trace("No available crumb list, creating new breadcrumb list model for editor offset $offset which is not equal to previous ${crumbSession?.offset}")
            val newSession = CrumbSession(offset, 0)
            newSession.crumbs.set(toModel(crumbs, editor, session))

            // The model is fetched again here, and the new session is assigned while the local
            // client id is current.
            ClientId.withClientId(ClientId.localId) {
                BackendEditorHost.getTextControlModel(editor)?.crumbsSession?.set(newSession)
            }
        }
    }

    companion object {
        val logger: Logger = logger<BackendBreadcrumbListener>()
    }
}
