package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import com.intellij.util.io.createDirectories
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.remote.RemotePath
import org.jetbrains.plugins.notebooks.jupyter.ui.remote.JupyterRemoteNodeAsyncChildrenLoader
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext

val JUPYTER_VFS_LOG: Logger = Logger.getInstance(JupyterRemoteFileSystem::class.java)

/**
 * The files of the known remote Jupyter servers: each one opened is downloaded into a local copy under
 * [localFileRoot]/<authority>/<path> and registered under its remote path until its server is forgotten.
 * Its paths are "/<authority>/<path on the server>", e.g. jupyter-remote:///127.0.0.1:8888/dir/a.ipynb.
 */
abstract class JupyterRemoteFileSystem(val strategy: JupyterRemoteFileStrategy) : VirtualFileSystem() {
  abstract val localFileRoot: Path

  abstract val temporaryDirectory: Path

  abstract fun myDispatchingContext(): CoroutineContext

  private val registeredFiles = ConcurrentHashMap<JupyterRemotePath, JupyterRemoteVirtualFile>()

  override fun getProtocol(): String = PROTOCOL

  fun remotePathToLocalFilePath(remotePath: JupyterRemotePath): Path =
    (listOf(remotePath.authority) + remotePath.names).fold(localFileRoot) { path, name ->
      path.resolve(RemotePath.escapeLocalPathForRemoteUsage(name))
    }

  fun findFileByPath(remotePath: JupyterRemotePath): JupyterRemoteVirtualFile? = registeredFiles[remotePath]

  fun getAuthorityDirectory(authority: String): JupyterRemoteVirtualFile? = registeredFiles[JupyterRemotePath(authority)]

  /** The registered directory of that path, or a new local one (its parents too) that nothing is fetched into. */
  fun getOrCreateLocalDirectory(requestor: Any, remotePath: JupyterRemotePath): VirtualFile {
    registeredFiles[remotePath]?.let { return it }
    val parent = remotePath.parent?.let { getOrCreateLocalDirectory(requestor, it) as JupyterRemoteVirtualFile }
    val localPath = remotePathToLocalFilePath(remotePath).apply { createDirectories() }
    val localFile = VfsUtil.findFile(localPath, true) as NewVirtualFile
    return register(JupyterRemoteVirtualFile(this, parent, remotePath, localFile, unknownIfItIsFile = false, strategy))
  }

  /** Downloads the remote file or directory afresh and registers it. */
  suspend fun openAsVirtualFile(remotePath: JupyterRemotePath): VirtualFile = withContext(Dispatchers.IO) {
    register(downloadRemoteFileOrDirectory(EmptyProgressIndicator(), remotePath, this@JupyterRemoteFileSystem))
  }

  /** The registered file of a path "/<authority>/<path>", else downloaded from its server. */
  override fun findFileByPath(path: String): VirtualFile? {
    val remotePath = JupyterRemotePath.parse(path)
    return findFileByPath(remotePath) ?: runBlocking { openAsVirtualFile(remotePath) }
  }

  /**
   * Renames the file on its server. The files registered at the old path (and below it) are forgotten, and the open
   * projects' trees list the parent's children again, so the new name is fetched when it is next looked up or shown.
   */
  override fun renameFile(requestor: Any?, file: VirtualFile, newName: String) {
    val remotePath = (file as JupyterRemoteVirtualFile).remotePath
    runBlocking(Dispatchers.IO) { strategy.rename(remotePath, newName) }
    registeredFiles.keys.removeIf { it.authority == remotePath.authority && it.names.take(remotePath.names.size) == remotePath.names }
    val parent = remotePath.parent ?: return
    ProjectManager.getInstance().openProjects.forEach { JupyterRemoteNodeAsyncChildrenLoader.getInstance(it).forgetChildren(parent) }
  }

  protected fun forgetRegisteredFiles() {
    registeredFiles.clear()
  }

  protected fun forgetAuthority(authority: String) {
    registeredFiles.keys.removeIf { it.authority == authority }
  }

  internal fun registeredChildren(remotePath: JupyterRemotePath): List<JupyterRemoteVirtualFile> =
    registeredFiles.values.filter { it.remotePath.parent == remotePath }

  private fun register(file: JupyterRemoteVirtualFile): JupyterRemoteVirtualFile {
    registeredFiles[file.remotePath] = file
    return file
  }

  companion object {
    const val PROTOCOL = "jupyter-remote"

    fun getInstance(): JupyterRemoteFileSystem = VirtualFileManager.getInstance().getFileSystem(PROTOCOL) as JupyterRemoteFileSystem
  }
}
