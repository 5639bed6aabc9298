/*
 * Keeps a mutable map from editor documents to their DocumentModel, one instance per client
 * session service.
 */
package com.jetbrains.rdclient.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.editor.Document

class PerProtocolData {
  val documentToModel: MutableMap<Document, DocumentModel> = mutableMapOf()

  companion object {
    fun getInstance(session: ClientAppSession): PerProtocolData {
      // The cast requires a ClientSession, and a missing service raises an error.
      return (session as ClientSession).getService(PerProtocolData::class.java)
             ?: error("Can't find service for $session")
    }
  }
}
