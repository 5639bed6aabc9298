/*
 * Ties the lambda test bridge model to a client session. When the model extension is created, the
 * listener finds the session's service. In lambda test mode only, that service answers an incoming
 * syncCall by issuing its own syncCall back. syncProtocolEvents sends a Unit sync call over the
 * session protocol and suspends until it returns.
 */
package com.jetbrains.rdserver.lambdaTests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.remoteDev.tests.isLambdaTestMode
import com.intellij.remoteDev.tests.modelGenerated.LambdaTestBridgeModel
import com.intellij.remoteDev.tests.modelGenerated.lambdaTestBridgeModel
import com.intellij.util.application
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.RootExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.protocol

class BackendLambdaTestHost(private val session: ClientAppSession) : LifetimedService() {
  companion object {
    fun getInstance(session: ClientAppSession): BackendLambdaTestHost {
      // The cast throws ClassCastException if the app session is not a ClientSession, and a
      // missing service raises IllegalStateException.
      val clientSession = session as ClientSession
      return clientSession.getService(BackendLambdaTestHost::class.java)
             ?: throw IllegalStateException("Can't find service for $clientSession")
    }
  }

  class MyTestBridgeModelListener : RootExtListener<LambdaTestBridgeModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, model: LambdaTestBridgeModel) {
      getInstance(session).bindModel(model)
    }
  }

  private fun bindModel(model: LambdaTestBridgeModel) {
    if (application.isLambdaTestMode) {
      model.syncCall.setSuspendPreserveClientId { _, _ ->
        syncProtocolEvents()
      }
    }
  }

  suspend fun syncProtocolEvents() {
    session.protocol.lambdaTestBridgeModel.syncCall.startSuspending(Unit)
  }
}
