package com.jetbrains.rdserver.editors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.util.application
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.ide.model.cwmActiveClientsModel
import com.jetbrains.rdserver.core.getProtocolModel
import com.jetbrains.rdserver.document.BackendDocumentHost

/**
 * For every remote client session, publishes the id of [document] under [clientId] in the active clients model
 * of each project session, or removes the entry when the document has no synchronizer in that session.
 */
class ServerNotifyUpdate(private val clientId: ClientId,
                         private val document: Document) : Update(clientId) {
  override fun run() {
    for (session in application.service<ClientSessionsManager<*>>().getSessions(ClientKind.REMOTE)) {
      ClientId.withClientId(session.clientId) {
        runCatching {
          session as ClientAppSession
          session.projectSessions.forEach {
            val activeClients = it.getProtocolModel().cwmActiveClientsModel.activeClients
            val synchronizer = BackendDocumentHost.getInstance(session).tryGetSynchronizer(document)
            when (synchronizer) {
              null -> activeClients.remove(clientId.value)
              else -> activeClients[clientId.value] = synchronizer.documentId
            }
          }
        }.getOrLogException(logger<ClientSessionsManager<*>>())
      }
    }
  }
}
