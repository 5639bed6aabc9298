/*
 * Supplies an IDE backend archive from a local file and puts it on a remote host by uploading it.
 * The download hash is a SHA-256 digest of the file's content, combined with the target OS and the
 * file name. Before uploading, the remote path must be rooted, the host must be able to unarchive
 * it, and the free space must exceed four times the file size. The upload then gets up to three
 * attempts.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.Futures
import com.intellij.util.io.DigestUtil
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import kotlin.io.path.name

class LocalFileRemoteHostDownloader(private val localArchivePath: Path) :
  RemoteHostBackendDownloader {
  override fun getArchiveExtension(): String = getArchiveExtension(localArchivePath.name)

  override fun getDownloadHash(os: DeployTargetOS): String {
    val digest = MessageDigest.getInstance("SHA-256")
    DigestUtil.updateContentHash(digest, localArchivePath);
    val needed = digest.digest()
    val archiveName = localArchivePath.name
    LOGGER.info("download hash for name: $archiveName is ${combineHumanReadableHash(os, archiveName, needed)}")
    return combineHumanReadableHash(os, archiveName, needed)
  }

  override suspend fun downloadArchiveOnRemote(
    progressIndicator: ProgressIndicator,
    hostAccessor: HighLevelHostAccessor,
    remoteArchiveLocation: ShellArgument.RemotePath,
    availableSpace: Long
  ) {
    check(remoteArchiveLocation.isRooted()) { "Download location must be rooted. Download location: '$remoteArchiveLocation'" }
    val archiveSupported = hostAccessor.canUnarchive(remoteArchiveLocation)
    check(archiveSupported.isDependencyPresent) { "Cannot unarchive IDE on the remote host: ${archiveSupported.errorMessage}" }
    val fileSize = Files.size(localArchivePath)
    // The comparison is strict, so a 100-byte archive needs an availableSpace of at least 401.
    check(availableSpace > 4 * fileSize) { "Not enough space to upload IDE backend" }
    // One adapter is shared by every attempt, so a retry reports progress through the same object.
    val progress = TransferProgressAdapter(progressIndicator, fileSize)
    val retryCount = 3
    // Cancellations and the failure of the last attempt are rethrown; other failures are retried
    for (i in 1..retryCount) {
      // This check runs before each attempt, so a cancelled indicator stops any further retries.
      progressIndicator.checkCanceled()
      // Null means the upload finished and the method returns; otherwise the caught throwable
      // decides the next step.
      val e = downloadOrException(hostAccessor, remoteArchiveLocation, progress)
      if (e == null) return
      if (e is ControlFlowException || Futures.isCancellation(e) || i == retryCount) {
        throw e
      }
      RemoteCredentialsEx.logger.info("Uploading IDE Backend on remote host failed. Attempt $i of $retryCount", e)
    }
  }

  private suspend fun downloadOrException(
    hostAccessor: HighLevelHostAccessor,
    remoteArchiveLocation: ShellArgument.RemotePath,
    progress: TransferProgressAdapter
  ): Throwable? = runCatching {
    hostAccessor.fileAccessor.uploadFile(localArchivePath, remoteArchiveLocation.rawValue, progress)
  }.exceptionOrNull()

  override fun toString(): String = "UploadDownloader($localArchivePath)"

  companion object {
    private val LOGGER = Logger.getInstance(LocalFileRemoteHostDownloader::class.java)
  }
}
