/*
 * Handles a client's save request by scheduling a save through the IDE save handler when save on
 * frame deactivation is on and canSyncOrSave allows it.
 */
package com.jetbrains.rdserver.document

import com.intellij.ide.GeneralSettings
import com.intellij.ide.SaveAndSyncHandler
import com.jetbrains.rd.ide.model.RdSaveSettingsRequest
import com.jetbrains.rd.ide.requests.ChangeScope
import com.jetbrains.rdserver.requests.BackendRdRequestProcessor
import com.jetbrains.rdserver.requests.RequestExecutionContext

internal class BackendSaveSettingsRequestProcessor : BackendRdRequestProcessor<RdSaveSettingsRequest> {
  override val description: String
    get() = "save settings"

  override suspend fun execute(
    context: RequestExecutionContext,
    changeScope: ChangeScope,
    request: RdSaveSettingsRequest,
  ) {
    val settings = GeneralSettings.getInstance()
    if (settings.isSaveOnFrameDeactivation && canSyncOrSave()) {
      // The save task has no project (null) and saves all settings only when the request forces
      // it; forceExecuteImmediately chooses whether the save runs at once.
      SaveAndSyncHandler.getInstance().scheduleSave(SaveAndSyncHandler.SaveTask(null, request.forceSavingAllSettings),
                                                    request.forceExecuteImmediately)
    }
  }
}
