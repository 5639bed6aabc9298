/*
 * Binds the remote file system to the content-API strategy. Mirrored files live under a files
 * folder of the current local root, temporary downloads go under its tmp folder, and coroutines
 * are dispatched on the write thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.AppUIExecutor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.impl.coroutineDispatchingContext
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterRemoteServersSettingsListener
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemoteLocalRootManager
import java.nio.file.Path
import kotlin.coroutines.CoroutineContext

class JupyterRemoteFileSystemImpl : JupyterRemoteFileSystem(FileContentsApiJupyterRemoteFileStrategy) {
  override val localFileRoot: Path get() = JupyterRemoteLocalRootManager.getLocalRoot().resolve("files")

  override val temporaryDirectory: Path get() = JupyterRemoteLocalRootManager.getLocalRoot().resolve("tmp")

  override fun myDispatchingContext(): CoroutineContext = AppUIExecutor.onWriteThread().coroutineDispatchingContext()

  /**
   * Both paths are recomputed on every access. When the root changes, registered files are
   * forgotten. When the server settings change, every authority found only in the old settings is
   * forgotten.
   */
  init {
    JupyterRemoteLocalRootManager.onLocalRootChange { forgetRegisteredFiles() }

    ApplicationManager.getApplication().messageBus.connect().subscribe(
      JupyterConnectionParametersSettings.REMOTE_SERVERS_TOPIC,
      JupyterRemoteServersSettingsListener { oldSettings, newSettings ->
        oldSettings.keys.filter { authority -> authority !in newSettings }.forEach(::forgetAuthority)
      },
    )
  }
}
