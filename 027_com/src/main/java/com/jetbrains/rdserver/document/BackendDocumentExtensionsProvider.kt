package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.DocumentExtension

/**
 * Gives the protocol extensions a document carries to a client when the host shares it: each registered provider adds its
 * extensions (the document's markup, its undo parameters).
 */
internal interface BackendDocumentExtensionsProvider {
  fun getExtensions(session: ClientAppSession, document: Document): List<DocumentExtension>

  companion object {
    val EP_NAME: ExtensionPointName<BackendDocumentExtensionsProvider> =
      ExtensionPointName.create("com.jetbrains.rdserver.backendDocumentExtensionsProvider")
  }
}
