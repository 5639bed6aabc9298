/*
 * Downloads a remote Jupyter path into the local mirror and returns it as a
 * JupyterRemoteVirtualFile, creating the parent directory's entry on demand. Content is first
 * fetched into a fresh temporary folder and then moved over the local path. The kind the strategy
 * reports decides whether the path is added to or removed from the downloaded notebooks registry.
 * The progress indicator goes from 0 to 1, with cancellation checked before and after the
 * transfer.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import com.intellij.util.io.createDirectories
import com.intellij.util.io.delete
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.remote.RemotePath
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

suspend fun JupyterRemoteFileSystem.downloadRemoteFileOrDirectory(
  indicator: ProgressIndicator,
  remotePath: JupyterRemotePath,
  requestor: Any,
): JupyterRemoteVirtualFile {
  indicator.isIndeterminate = false
  indicator.checkCanceled()
  indicator.fraction = 0.0

  val localFilePath = remotePathToLocalFilePath(remotePath)
  val parentRemoteFile = remotePath.parent?.let { getOrCreateLocalDirectory(requestor, it) as JupyterRemoteVirtualFile }
  val localFileName = RemotePath.escapeLocalPathForRemoteUsage(remotePath.nameOrAuthority)
  // Each download gets its own temp folder, named from the escaped local name with a .download
  // suffix. The finally block deletes it whether or not the move succeeded.
  val temporaryDirectory = temporaryDirectory.apply { createDirectories() }.let {
    FileUtil.createTempDirectory(it.toFile(), localFileName, ".download", false)
  }

  try {
    val target = temporaryDirectory.resolve(localFileName)
    JUPYTER_VFS_LOG.debug {
      "Have started downloading \"$remotePath\" into ${target.absolutePath}."
    }
    when (strategy.fetchIntoLocalFile(remotePath, target.toPath())) {
      RemoteFileKind.NOTEBOOK -> JupyterDownloadedNotebooksRegistry.getInstance().add(remotePath)
      RemoteFileKind.FILE, RemoteFileKind.DIRECTORY -> JupyterDownloadedNotebooksRegistry.getInstance().remove(remotePath)
    }
    JUPYTER_VFS_LOG.debug {
      "Have finished downloading \"$remotePath\" into ${target.absolutePath}."
    }

    check(target.exists()) {
      "Have caught a bug while was downloading \"$remotePath\": $target should exist but it isn't."
    }

    // A server's root has no parent file that made the local folder it goes into.
    localFilePath.parent.createDirectories()
    try {
      Files.move(target.toPath(), localFilePath, StandardCopyOption.REPLACE_EXISTING)
    }
    catch (exception: IOException) {
      // Files.move with REPLACE_EXISTING fails when the target is a non-empty directory. In that
      // case the old local copy is deleted recursively and the move is retried without
      // replacement; a second failure propagates.
      localFilePath.delete(recursively = true)
      Files.move(target.toPath(), localFilePath)
    }
    JUPYTER_VFS_LOG.debug {
      "Have moved ${target.absolutePath} to $localFilePath."
    }
  }
  finally {
    temporaryDirectory.deleteRecursively()
  }

  indicator.checkCanceled()
  indicator.fraction = 1.0

  // Passing true lets the VFS refresh so that it sees the file that was just moved into place.
  val localFile = VfsUtil.findFile(localFilePath, true) as NewVirtualFile
  return JupyterRemoteVirtualFile(this, parentRemoteFile, remotePath, localFile, unknownIfItIsFile = true, strategy)
}
