/*
 * Keeps one application-wide concurrent map from frontend document id to its DocumentEntry.
 * Registering stores an entry under its id. getAndUnregisterDocument removes the entry and returns
 * it, so the caller can run the entry's callback.
 */
package com.jetbrains.rdclient.document

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.rpc.FrontendDocumentId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.APP)
internal class FrontendDocumentIdRegistryService {
  // frontend document id -> DocumentEntry
  private val frontendDocumentIds = ConcurrentHashMap<FrontendDocumentId, DocumentEntry>()

  fun registerFrontendDocumentId(frontendDocumentId: FrontendDocumentId,
                                 frontendDocument: Document,
                                 onBindingDispose: (() -> Unit)?,
                                 bindEditors: Boolean) {
    // Registering an id that is already present replaces the old entry, and the old entry's
    // onBindingDispose is not run.
    frontendDocumentIds[frontendDocumentId] = DocumentEntry(frontendDocument, onBindingDispose, bindEditors)
  }

  fun getAndUnregisterDocument(frontendDocumentId: FrontendDocumentId): DocumentEntry? {
    // Returns null when the id was never registered or was already removed.
    return frontendDocumentIds.remove(frontendDocumentId)
  }

  companion object {
    /**
     * Throws instead of returning null when the service is missing; the message includes the
     * classloader and the current client id.
     */
    fun getInstance(): FrontendDocumentIdRegistryService =
      ApplicationManager.getApplication()
        .getService(FrontendDocumentIdRegistryService::class.java)
      ?: throw RuntimeException(
        "Cannot find service ${FrontendDocumentIdRegistryService::class.java.name} (classloader=${FrontendDocumentIdRegistryService::class.java.classLoader}, client=${ClientId.currentOrNull})"
      )
  }
}
