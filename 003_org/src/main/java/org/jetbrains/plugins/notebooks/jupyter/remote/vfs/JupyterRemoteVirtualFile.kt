package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.InputStream

/**
 * A remote Jupyter file as its local copy holds it. With unknownIfItIsFile the copy was downloaded (a file or a
 * directory, whichever the server had); else it is a local directory made for a remote parent.
 */
class JupyterRemoteVirtualFile(
  private val fileSystem: JupyterRemoteFileSystem,
  private val parent: JupyterRemoteVirtualFile?,
  val remotePath: JupyterRemotePath,
  val localFile: NewVirtualFile,
  val unknownIfItIsFile: Boolean,
  val strategy: JupyterRemoteFileStrategy,
) : VirtualFile() {
  override fun getName(): String = remotePath.nameOrAuthority

  override fun getPath(): String = "/" + remotePath.fullPath

  override fun getUrl(): String = JupyterRemoteFileSystem.PROTOCOL + "://" + path

  override fun isDirectory(): Boolean = localFile.isDirectory

  override fun isValid(): Boolean = localFile.isValid

  override fun getParent(): VirtualFile? = parent

  override fun getChildren(): Array<VirtualFile> = fileSystem.registeredChildren(remotePath).toTypedArray()

  override fun findChild(name: String): VirtualFile? = fileSystem.findFileByPath(remotePath.child(name))

  override fun contentsToByteArray(): ByteArray = localFile.contentsToByteArray()

  override fun getInputStream(): InputStream = localFile.inputStream

  override fun getLength(): Long = localFile.length

  override fun getTimeStamp(): Long = localFile.timeStamp

  override fun getFileSystem(): VirtualFileSystem = fileSystem

  override fun isInLocalFileSystem(): Boolean = false
}
