/*
 * Mirrors the selection of a diff tab on the backend into remote client sessions, following
 * follow-me relationships. When the newly selected file is a diff file, each remote session is
 * checked under its own client id. If that session's client follows the client that owns the
 * editor, or the host follows the owning client, the same diff is reopened for the follower.
 * Errors in one session are logged and do not stop the remaining sessions.
 */
package com.jetbrains.rdserver.vcs

import com.intellij.codeWithMe.ClientId
import com.intellij.diff.editor.DiffVirtualFile
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.serviceOrThrow
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.FileEditorNavigatable
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.getDiffViewersModel
import com.jetbrains.rdserver.core.getProtocolModel
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost
import com.jetbrains.rdserver.followMe.FollowMeManager

class BackendDiffFileEditorManagerListener(private val project: Project) : FileEditorManagerListener {
  override fun selectionChanged(event: FileEditorManagerEvent) {
    val file = event.newFile as? DiffVirtualFile ?: return
    // The editor is asserted non-null only after the file has been confirmed as a diff file, so an
    // event with a diff file but no editor throws here.
    val backendFileEditor = event.newEditor!!
    // The client that owns the selected editor decides which follow case applies below.
    val hostClientId = BackendFileEditorHost.getClientId(backendFileEditor)

    val sessionsManager = project.serviceOrThrow<ClientSessionsManager>()
    sessionsManager.getSessions(ClientKind.REMOTE).forEach { clientSession ->
      executeWithClientId(clientSession.clientId) {
        openForSession(clientSession, hostClientId, file, backendFileEditor)
      }
    }
  }

  private fun openForSession(clientSession: ClientProjectSession, hostClientId: ClientId, file: DiffVirtualFile, backendFileEditor: FileEditor) {
    val logger = Logger.getInstance(ClientSessionsManager::class.java)
    runCatching {
      val clientId = clientSession.clientId
      val diffViewersModel = clientSession.getProtocolModel().getDiffViewersModel()
      // Example: client A selects the diff. In client B's session, the diff opens for B only if B
      // follows A. In A's own session, it opens locally only if the host follows A.
      if (hostClientId != clientId) {
        // 1. The diff was opened by another client, and this session's client follows that client
        if (FollowMeManager.getInstance(project).isFollowing(clientId, hostClientId)) {
          openNavigatable(clientId, file, backendFileEditor)
        }
      } else {
        // 2. The diff was opened by this session's client, and the host follows that client
        if (FollowMeManager.getInstance(project).isHostFollowingClient(clientId)) {
          openNavigatable(ClientId.localId, file, backendFileEditor)
        }
      }
    }.getOrLogException(logger)
  }

  private fun openNavigatable(clientId: ClientId, file: DiffVirtualFile, backendFileEditor: FileEditor) {
    // Falls back to a plain file descriptor when no diff-specific navigatable can be built from
    // the editor.
    val navigatable: FileEditorNavigatable = BackendDiffFileEditorNavigatable.create(project, file, backendFileEditor)
                      ?: OpenFileDescriptor(project, file)

    // Overrides the session client id set by the caller, so the editor opens for the follower
    // rather than for the session being scanned.
    executeWithClientId(clientId) {
      FileEditorManager.getInstance(project).openFileEditor(navigatable, true)
    }
  }

  companion object {
    private inline fun executeWithClientId(clientId: ClientId?, block: () -> Unit) {
      ClientId.withClientId(clientId) {
        block()
      }
    }
  }
}
