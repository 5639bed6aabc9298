/*
 * Forwards registry calls to the application-level FrontendDocumentIdRegistryService, which holds
 * the map from id to entry. Unregistering removes the entry first and then runs its dispose
 * callback, if one was given.
 */
package com.jetbrains.rdclient.document

import com.intellij.ide.rpc.FrontendDocumentId
import com.intellij.ide.rpc.FrontendDocumentIdRegistry
import com.intellij.openapi.editor.Document

/**
 * Implementation for [FrontendDocumentIdRegistry]
 * */
internal class FrontendDocumentIdRegistryImpl : FrontendDocumentIdRegistry {
  override fun registerFrontendDocumentId(frontendDocumentId: FrontendDocumentId,
                                          frontendDocument: Document,
                                          onBindingDispose: (() -> Unit)?,
                                          bindEditors: Boolean) {
    FrontendDocumentIdRegistryService.getInstance()
      .registerFrontendDocumentId(frontendDocumentId, frontendDocument, onBindingDispose, bindEditors)
  }

  override fun unregisterFrontendDocumentId(frontendDocumentId: FrontendDocumentId) {
    // An unknown or already removed id returns here, and removal is atomic, so each registered
    // callback runs at most once.
    val documentEntry = FrontendDocumentIdRegistryService.getInstance()
      .getAndUnregisterDocument(frontendDocumentId) ?: return
    documentEntry.onBindingDispose?.invoke()
  }
}
