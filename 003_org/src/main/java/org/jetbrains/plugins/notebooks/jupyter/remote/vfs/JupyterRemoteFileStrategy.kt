package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.util.io.createDirectories
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.DirectoryModel
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.FileModel
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.HttpSessionFileContentsApi
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

enum class RemoteFileKind { NOTEBOOK, FILE, DIRECTORY }

/** How a remote file system gets its files from the server. */
interface JupyterRemoteFileStrategy {
  /** Writes the remote file into target (a directory: an empty directory) and tells what it was. */
  suspend fun fetchIntoLocalFile(remotePath: JupyterRemotePath, target: Path): RemoteFileKind

  /** The names in the remote directory, each with whether it is a directory. */
  suspend fun listDirectory(remotePath: JupyterRemotePath): Map<String, Boolean>

  /** Gives the remote file or directory that name in its directory on the server. */
  suspend fun rename(remotePath: JupyterRemotePath, newName: String)
}

/** Fetches over the server's contents REST API, with the connection settings of the known remote server of the path's authority. */
object FileContentsApiJupyterRemoteFileStrategy : JupyterRemoteFileStrategy {
  override suspend fun fetchIntoLocalFile(remotePath: JupyterRemotePath, target: Path): RemoteFileKind {
    return when (val model = contentsApi(remotePath).getFileNode(remotePath.jupyterPath, true)) {
      is DirectoryModel -> {
        target.createDirectories()
        RemoteFileKind.DIRECTORY
      }
      is FileModel -> {
        Files.write(target, model.content ?: ByteArray(0))
        // the contents API serves .ipynb files as notebooks
        if (model.name.endsWith(".ipynb")) RemoteFileKind.NOTEBOOK else RemoteFileKind.FILE
      }
    }
  }

  override suspend fun listDirectory(remotePath: JupyterRemotePath): Map<String, Boolean> {
    val model = contentsApi(remotePath).getFileNode(remotePath.jupyterPath, true) as? DirectoryModel
                ?: throw IOException("Not a directory: $remotePath")
    return model.content.orEmpty().associate { it.name to (it is DirectoryModel) }
  }

  override suspend fun rename(remotePath: JupyterRemotePath, newName: String) {
    val parent = remotePath.parent ?: throw IOException("A server's root can't be renamed: $remotePath")
    contentsApi(remotePath).rename(remotePath.jupyterPath, parent.child(newName).jupyterPath)
  }

  private fun contentsApi(remotePath: JupyterRemotePath): HttpSessionFileContentsApi {
    val settings = JupyterConnectionParametersSettings.getConnectionSettingsForAuthority(remotePath.authority)
                   ?: throw IOException("No known Jupyter server at ${remotePath.authority}")
    return HttpSessionFileContentsApi(HttpSession.create(JupyterConnectionParameters(urlString = settings.url, authHandler = settings.authHandler)))
  }
}
