/*
 * Moves files between a local root and a remote target root over SSH, with rsync or through an
 * SFTP channel depending on useRsync. Target paths come from resolveTargetPath. Local paths are
 * localRoot resolved against the same relative path. The connection builder is created from the
 * credentials on first use and then reused. The optional shared local and target paths are offered
 * as a pair for batch work, and they are used to form paths relative to localRoot.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.Platform
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.RSyncUtil
import com.intellij.ssh.SftpProgressTracker
import com.intellij.ssh.connectionBuilder
import com.intellij.util.PathUtilRt
import java.nio.file.Path
import kotlin.io.path.isDirectory

internal class NewSshVolume(
  private val credentials: RemoteCredentials,
  platform: Platform,
  private val sftpProgressTrackerFactory: (TargetProgressIndicator) -> SftpProgressTracker,
  localRoot: Path,
  targetRoot: String,
  val useRsync: Boolean,
  private val project: Project?,
  val sharedLocalPath: Path?,
  val sharedTargetPath: String?,
) : SshVolumeBase(platform, localRoot, targetRoot),
    TargetEnvironment.UploadableVolume,
    TargetEnvironment.DownloadableVolume {
  /**
   * Built on the first upload or download and reused afterwards, while each transfer still opens
   * its own SFTP channel.
   */
  private val connectionBuilder by lazy {
    credentials.connectionBuilder(project)
  }

  override fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator) {
    val resultPath = resolveTargetPath(relativePath)
    val localFileOrDir = localRoot.resolve(FileUtil.toSystemDependentName(relativePath))
    val localFileOrDirSystemIndependent = localFileOrDir.toFile().normalize()
    if (useRsync) {
      val isDirectory = localFileOrDir.isDirectory()
      // A trailing separator on a directory makes rsync copy its contents into resultPath instead
      // of nesting the directory, so /home/u/proj becomes /home/u/proj/.
      val localPath = localFileOrDir.normalize().toString().let {
        if (isDirectory && !it.endsWith(platform.fileSeparator)) {
          "$it${platform.fileSeparator}"
        }
        else it
      }
      val targetPath = if (isDirectory) {
        resultPath
      } else {
        // For a single file, this cuts the file name off to get its parent. For example,
        // /remote/app/main.py minus main.py gives /remote/app/, keeping the trailing separator.
        resultPath.substring(0, resultPath.length - PathUtilRt.getFileName(resultPath).length)
      }
      // rsync expects the target directory to exist already
      connectionBuilder.openFailSafeSftpChannel().use {
        createTargetDirIfNotExists(targetPath, it)
      }
      RSyncUtil.uploadWithRSync(
        localPath,
        resultPath,
        credentials,
        SshEnvironment.getRsyncExclusions(localFileOrDirSystemIndependent, true, project),
        false,
        true,
        SshEnvironment.createIndicatorWrapper(targetProgressIndicator),
        true,
      )
    }
    else {
      // Without rsync, the upload goes over SFTP, filtered by the project's upload filter and
      // reporting through a tracker made from the indicator.
      connectionBuilder.openFailSafeSftpChannel().use {
        it.uploadFileOrDir(
          localFileOrDirSystemIndependent,
          resultPath,
          "",
          sftpProgressTrackerFactory(targetProgressIndicator),
          SshEnvironment.getSshUploadFileFilter(localFileOrDirSystemIndependent, project),
          true,
        )
      }
    }
  }

  override fun download(relativePath: String, progressIndicator: ProgressIndicator) {
    val resultPath = resolveTargetPath(relativePath)
    val localFileOrDir = localRoot.resolve(FileUtil.toSystemDependentName(relativePath))
    if (useRsync) {
      val localPath = localFileOrDir.normalize().toString()
      RSyncUtil.downloadFileOrFolderWithRSync(localPath, resultPath, credentials, progressIndicator)
    }
    else {
      connectionBuilder.openFailSafeSftpChannel().use {
        it.downloadFileOrDir(resultPath, localFileOrDir.toString())
      }
    }
  }

  /**
   * Returns the shared local and target paths as a pair only when both are set; if either is
   * missing, the result is null.
   */
  fun getBatchPaths() =
    if (sharedLocalPath == null || sharedTargetPath == null)
      null
    else sharedLocalPath to sharedTargetPath


  /**
   * Resolves path under the shared local path taken relative to localRoot. For example, localRoot
   * /a, shared /a/b and path c give b/c. It throws IllegalStateException when no shared local path
   * is set.
   */
  fun getRelativePath(path: String): String =
    sharedLocalPath?.let { localRoot.relativize(it).resolve(path).toString() }
    ?: error("shared local path should be provided")

  override fun toString() = "NewSshVolume(localRoot=$localRoot,\ntargetRoot='$targetRoot')"
}
