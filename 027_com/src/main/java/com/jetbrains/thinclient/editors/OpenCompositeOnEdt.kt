/*
 * Opens a frontend editor composite each time the protocol model requests it. The file's
 * properties are loaded before switching to the EDT. On the EDT, under any modality, a
 * subscription to openWithFocus forwards each request's flags to
 * FrontendFileEditorHost.openComposite until the composite lifetime ends.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.FileEditorCompositeModel
import com.jetbrains.rd.ide.model.RdFileEditorCompositeId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.thinclient.fs.ThinClientVirtualFileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openCompositeOnEdt(
  compositeId: RdFileEditorCompositeId,
  compositeLifetime: Lifetime,
  compositeModel: FileEditorCompositeModel,
  session: ClientProjectSession,
  listener: FrontendFileEditorHost.MyProtocolListener,
) {
  val fileId = compositeId.fileId
  // A null result means the file could not be resolved, so nothing is subscribed.
  val file = ThinClientVirtualFileManager.getInstance()
    .ensureFilePropertiesLoaded(fileId) ?: return

  /*If new editor tab opens, we want it to be opened despite the opened dialog.*/
  val context = Dispatchers.EDT + ModalityState.any().asContextElement()

  withContext(context) {
    // The lifetime may have ended while loading the file or dispatching, so no subscription is
    // made then.
    if (compositeLifetime.isNotAlive) return@withContext
    if (!file.isValid()) return@withContext
    compositeModel.openWithFocus.advise(compositeLifetime) { openRequest ->
      if (!file.isValid()) return@advise
      WriteIntentReadAction.run {
        FrontendFileEditorHost.getInstance(session).openComposite(
          compositeLifetime,
          compositeId,
          compositeModel,
          file,
          openRequest.requestFocus,
          openRequest.selectAsCurrent,
          openRequest.openMode?.let { listener.fromModel(it) },
          openRequest.isSingletonEditorInWindow.let { it },
          openRequest.isPinned.let { it },
          openRequest.forceFocus.let { it }
        )
      }
    }
  }
}
