package com.jetbrains.rdserver.projectView

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdserver.clipboard.loadRemoteFiles
import kotlinx.coroutines.CoroutineScope

/** Copies the client's files dropped on a directory of the pane into that directory. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun FileDropToBackendFsAction(
  request: BackendProjectViewDndRequest.FilesInClientFs,
  targetDirectory: VirtualFile,
  provider: BackendProjectPaneProvider,
  clientSession: ClientAppSession,
): suspend CoroutineScope.() -> Unit = {
  loadRemoteFiles(clientSession, request.remoteFiles, targetDirectory.toNioPath())
  targetDirectory.refresh(true, true)
}
