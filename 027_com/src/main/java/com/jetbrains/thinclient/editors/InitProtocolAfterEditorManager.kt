/*
 * Orders protocol start-up for a client session. The editor manager must finish initialising
 * before the listener's blocking setup and then its asynchronous setup run.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.jetbrains.rd.ide.model.FileEditorsModel
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Waits for FileEditorManagerImpl initialisation to be completed first,
 * before starting initialising the protocol.
 */
internal suspend fun initProtocolAfterEditorManager(
  session: ClientProjectSession,
  listener: FrontendFileEditorHost.MyProtocolListener,
  lifetime: Lifetime,
  model: FileEditorsModel,
) {
  // Only the platform implementation is awaited; any other FileEditorManager proceeds to protocol
  // setup immediately.
  when (val editorManager = FileEditorManager.getInstance(session.project)) {
    is FileEditorManagerImpl -> {
      editorManager.waitInitialization()
    }
  }
  // The blocking setup completes before the asynchronous one starts.
  listener.initProtocolBlocking(lifetime, session, model)
  listener.initProtocolAsync(lifetime, session, model)
}
