/*
 * Forwards IDE save-and-sync events to the backend by submitting requests to the frontend app
 * session's async request executor. Before a refresh it sends a refresh request. Before a save it
 * sends a save-settings request. Each path returns without doing anything when
 * getFrontendAppSessionOrNull finds no session. The save path looks up the session and submits
 * only inside invokeLater, so that work runs later rather than in the caller's frame.
 */
package com.jetbrains.thinclient.document.listeners

import com.intellij.ide.SaveAndSyncHandler
import com.intellij.ide.SaveAndSyncHandlerListener
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.thinclient.document.requests.FrontendRefreshRequest
import com.jetbrains.thinclient.document.requests.FrontendSaveSettingsRequest
import com.jetbrains.thinclient.getFrontendAppSessionOrNull

class FrontendSaveAndSyncHandlerListener : SaveAndSyncHandlerListener {
  /**
   * Unlike beforeSave, this looks up the session and submits on the calling thread at once.
   */
  override fun beforeRefresh() {
    val clientProjectSession = getFrontendAppSessionOrNull() ?: return
    FrontendAsyncRequestExecutor.getInstance(clientProjectSession).submitRequest(FrontendRefreshRequest())
  }

    override fun beforeSave(task: SaveAndSyncHandler.SaveTask, forceExecuteImmediately: Boolean) {
        invokeLater {
            val clientProjectSession = getFrontendAppSessionOrNull() ?: return@invokeLater

            beforeSave(clientProjectSession, task, forceExecuteImmediately)
        }
    }

    /**
     * The task's forceSavingAllSettings flag and forceExecuteImmediately are copied into the
     * request unchanged.
     */
    private fun beforeSave(session: ClientAppSession, task: SaveAndSyncHandler.SaveTask, forceExecuteImmediately: Boolean) {
    FrontendAsyncRequestExecutor
      .getInstance(session)
      .submitRequest(
        FrontendSaveSettingsRequest(
          task.forceSavingAllSettings,
          forceExecuteImmediately
        )
      )
  }
}
