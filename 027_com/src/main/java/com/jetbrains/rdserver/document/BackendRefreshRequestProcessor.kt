/*
 * Handles a client's file-system refresh request by asking the IDE to schedule a refresh, but only
 * when sync on frame activation is turned on.
 */
package com.jetbrains.rdserver.document

import com.intellij.ide.GeneralSettings
import com.intellij.ide.SaveAndSyncHandler
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.ide.model.RdRefreshRequest
import com.jetbrains.rd.ide.requests.ChangeScope
import com.jetbrains.rdserver.requests.BackendRdRequestProcessor
import com.jetbrains.rdserver.requests.RequestExecutionContext

internal class BackendRefreshRequestProcessor : BackendRdRequestProcessor<RdRefreshRequest> {
  override val description: String
    get() = "refresh file system"

  override suspend fun execute(
    context: RequestExecutionContext,
    changeScope: ChangeScope,
    request: RdRefreshRequest,
  ) {
    val settings = GeneralSettings.getInstance()
    // A disposed application gets no refresh, and none of the request's fields are read.
    if (!ApplicationManager.getApplication().isDisposed
        && settings.isSyncOnFrameActivation) {
      SaveAndSyncHandler.getInstance().scheduleRefresh()
    }
  }
}
