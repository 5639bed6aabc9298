/*
 * Supplies one markup extension for each document the backend describes to a client, whatever the
 * session or the document's contents.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.ide.model.MarkupDocumentExtension

internal class BackendMarkupDocumentExtensionProvider : BackendDocumentExtensionsProvider {
    override fun getExtensions(session: ClientAppSession, document: Document): List<DocumentExtension> =
      listOf(MarkupDocumentExtension())
}
