/*
 * Prepares a client app session's protocol before that session is initialized. It registers
 * serializers for several remote-development models and obtains the UI automation and VFS models
 * on the same protocol.
 */
package com.jetbrains.rdserver.startup

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.codeWithMe.model.CodeWithMeSolutionExtModel
import com.jetbrains.codeWithMe.model.getVfsModel
import com.jetbrains.ide.model.uiautomation.getUIAutomationInteractionModel
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.CefModel
import com.jetbrains.rd.ide.model.LuxModel
import com.jetbrains.rd.ide.model.LuxRobotModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.getProtocol

internal class EarlyModelsInitializerListener : RemoteClientSessionListener {
  override fun beforeAppSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    // run makes the session's protocol the receiver, so serializers and the get calls below
    // resolve against it.
    getProtocol(session).run {
      CodeWithMeSolutionExtModel.register(serializers)

      LuxModel.register(serializers)
      LuxRobotModel.register(serializers)
      CefModel.register(serializers)
      // Both results are discarded, so these calls are made only for their effect on the protocol.
      getUIAutomationInteractionModel()
      getVfsModel()
    }
  }
}
