/*
 * Tells the client whether undo is disabled for a document, returned as the only extension for it.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.ide.model.UndoParametersDocumentExtension

internal class BackendUndoDocumentExtensionProvider : BackendDocumentExtensionsProvider {
  override fun getExtensions(session: ClientAppSession, document: Document): List<DocumentExtension> {
    // The flag is read once, when the extensions are built, so this list does not follow later
    // changes to it.
    return listOf(UndoParametersDocumentExtension(UndoUtil.isUndoDisabledFor(document)))
  }
}
