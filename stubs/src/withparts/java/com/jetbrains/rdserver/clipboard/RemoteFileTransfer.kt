// Stand-in for the IDE host's (remote-development platform) file transfer between a client and the host: no client connects here, so copying files is not allowed
package com.jetbrains.rdserver.clipboard

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RemoteFileAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import java.nio.file.Path

fun isRemoteFileCopyingAllowed(): Boolean = false

/** Lets the client fetch the host's file and names it for the client; never reached, as copying is not allowed here. */
fun allowFileTransmissionAndConvertToRemoteAddress(path: Path): RemoteFileAddress =
  throw UnsupportedOperationException("No file transmission to a client here: $path")

/** Copies the client's files into the folder; never reached, as copying is not allowed here. */
@Suppress("UNUSED_PARAMETER")
suspend fun loadRemoteFiles(session: ClientAppSession, files: List<RemoteFileAddress>, targetDirectory: Path): Unit =
  throw UnsupportedOperationException("No file transmission from a client here: $files")

/** The project's scope that file transfers run in. */
class RemoteFileLoadingScopeProvider(@Suppress("unused") private val project: Project) {
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())

  companion object {
    fun getInstance(project: Project): RemoteFileLoadingScopeProvider = project.getService(RemoteFileLoadingScopeProvider::class.java)
  }
}
