/*
 * Moves files between a local root and an SSH target root, using either rsync or SFTP as fixed by
 * useRsync. Both directions turn a relative path into a target path with resolveTargetPath and
 * into a local path under localRoot. The SSH connection builder is created lazily from the
 * credentials and project, then reused by every SFTP channel opened later. When both shared paths
 * are set, they form a batch pair, and sharedLocalPath also anchors getRelativePath.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.Platform
import com.intellij.execution.target.TargetEnvironment.DownloadableVolume
import com.intellij.execution.target.TargetEnvironment.UploadableVolume
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.RSyncUtil
import com.intellij.ssh.SftpProgressTracker
import com.intellij.ssh.connectionBuilder
import com.intellij.util.PathUtilRt
import com.intellij.util.io.isDirectory
import java.nio.file.Path

class NewSshVolume(private val credentials: RemoteCredentials,
                   platform: Platform,
                   private val sftpProgressTrackerFactory: (TargetProgressIndicator) -> SftpProgressTracker,
                   localRoot: Path,
                   targetRoot: String,
                   val useRsync: Boolean,
                   private val project: Project?,
                   val sharedLocalPath: Path?,
                   val sharedTargetPath: String?) : SshVolumeBase(platform, localRoot, targetRoot), UploadableVolume, DownloadableVolume {

  /**
   * Built on first access only: rsync download never touches it, but rsync upload still uses it to
   * create the target directory.
   */
  private val connectionBuilder by lazy { credentials.connectionBuilder(project) }

  override fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator) {
    val resultPath = resolveTargetPath(relativePath)
    // relativePath is converted to local separators before resolving, so a path like "a/b"
    // resolves correctly on Windows as well.
    val resolvedPath = localRoot.resolve(FileUtil.toSystemDependentName(relativePath))
    val file = resolvedPath.toFile().normalize()
    if (useRsync) {
      var localPath = resolvedPath.normalize().toString()
      val directory = resolvedPath.isDirectory()
      // For a directory, a separator is appended only when the path lacks one, so it is never
      // doubled.
      if (directory && !localPath.endsWith(platform.fileSeparator)) {
        localPath += platform.fileSeparator
      }
      // For a file, the target directory is resultPath with the file name cut off, e.g.
      // "/opt/app/run.sh" gives "/opt/app/"; for a directory it is resultPath itself.
      val targetDirectory = if (directory) resultPath else resultPath.substring(0, resultPath.length - PathUtilRt.getFileName(resultPath).length)
      // Creates the target directory over SFTP before rsync runs; use closes the channel before
      // the transfer starts.
      connectionBuilder.openFailSafeSftpChannel().use { sftpChannel ->
          createTargetDirIfNotExists(targetDirectory, sftpChannel)
      }
      // Exclusions are computed from the normalized local file and the project, and the target
      // indicator is wrapped for rsync.
      RSyncUtil.uploadWithRSync(localPath, resultPath, credentials, SshEnvironment.getRsyncExclusions(file, true, project), false, true,
                                SshEnvironment.createIndicatorWrapper(targetProgressIndicator), true)
    }
    else {
      // Without rsync, the file or directory goes over one SFTP channel, filtered by the project's
      // upload filter and reporting through a tracker made from the indicator.
      connectionBuilder.openFailSafeSftpChannel().use { sftpChannel ->
          sftpChannel.uploadFileOrDir(file, resultPath, "", sftpProgressTrackerFactory(targetProgressIndicator),
                                      SshEnvironment.getSshUploadFileFilter(file, project), true)
      }
    }
  }

  override fun download(relativePath: String, progressIndicator: ProgressIndicator) {
    val resultPath = resolveTargetPath(relativePath)
    val resolvedPath = localRoot.resolve(FileUtil.toSystemDependentName(relativePath))
    if (useRsync) {
      // rsync download receives the normalized local path, while the SFTP branch below passes
      // resolvedPath without normalizing it.
      RSyncUtil.downloadFileOrFolderWithRSync(resolvedPath.normalize().toString(), resultPath, credentials, progressIndicator)
    } else {
      connectionBuilder.openFailSafeSftpChannel().use { sftpChannel ->
          sftpChannel.downloadFileOrDir(resultPath, resolvedPath.toString())
      }
    }
  }

  fun getBatchPaths(): Pair<Path, String>? {
    // Both shared paths must be set; if either is null, there is no batch pair.
    return if (sharedLocalPath != null && sharedTargetPath != null) sharedLocalPath to sharedTargetPath else null
  }

  fun getRelativePath(path: String): String {
    // Throws IllegalStateException when sharedLocalPath is null. Otherwise the result is
    // sharedLocalPath relative to localRoot with path appended: localRoot /w, shared /w/lib and
    // path x.py give lib/x.py.
    return checkNotNull(sharedLocalPath) { "shared local path should be provided" }.let { localRoot.relativize(it).resolve(path).toString() }
  }

  override fun toString(): String {
    return "NewSshVolume(localRoot=${localRoot},\ntargetRoot='$targetRoot')"
  }
}
