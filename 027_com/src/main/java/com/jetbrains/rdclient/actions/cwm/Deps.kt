/*
 * Collects the application-level services that frontend action registration relies on: the action
 * manager, a FrontendRegistrar over its runtime registrar, the keymap manager and the backend
 * actions support.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.keymap.ex.KeymapManagerEx
import com.jetbrains.rdclient.services.RdActionsSupport

private class Deps {
  val actionManager: ActionManagerEx = ActionManagerEx.getInstanceEx()
  val actionRegistrar: FrontendRegistrar = FrontendRegistrar(actionManager.asActionRuntimeRegistrar())

  val keymapManager = KeymapManagerEx.getInstanceEx()
  val backend: RdActionsSupport = RdActionsSupport.getInstance()
  /**
   * A synchronous publisher, so registration events reach listeners before the publishing call
   * returns.
   */
  val registrationTopic =
    ApplicationManager.getApplication().messageBus.syncPublisher(FrontendActionRegistrationListener.TOPIC)
}
