package com.jetbrains.gateway.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker
import java.util.HexFormat

/**
 * Brings the IDE backend's archive onto the host.
 */
interface RemoteHostBackendDownloader {
  /** The archive's type, as "tar.gz" or "zip". */
  fun getArchiveExtension(): String

  /** Tells apart the archives of different content for [os]. */
  fun getDownloadHash(os: DeployTargetOS): String

  /** Puts the archive at [remoteArchiveLocation] on the host, which has [availableSpace] bytes free there. */
  suspend fun downloadArchiveOnRemote(
    progressIndicator: ProgressIndicator,
    hostAccessor: HighLevelHostAccessor,
    remoteArchiveLocation: ShellArgument.RemotePath,
    availableSpace: Long,
  )
}

/**
 * The archive type of a file name: "tar.gz" for a .tar.gz, else what follows the last dot.
 */
fun getArchiveExtension(archiveName: String): String =
  if (archiveName.endsWith(".tar.gz")) "tar.gz" else archiveName.substringAfterLast('.', "")

/**
 * The download hash in a form a person can read: target OS and architecture, archive name, content hash.
 */
fun combineHumanReadableHash(os: DeployTargetOS, archiveName: String, hash: ByteArray): String =
  "${os.osKind}-${os.osArch}-$archiveName-${HexFormat.of().formatHex(hash)}"

/**
 * Shows a transfer of [totalBytes] bytes on [indicator] and stops it when the indicator is cancelled.
 */
class TransferProgressAdapter(private val indicator: ProgressIndicator, private val totalBytes: Long) : TransferProgressTracker {
  override fun updateProgress(transferredBytes: Long) {
    indicator.checkCanceled()
    if (totalBytes > 0) indicator.fraction = transferredBytes.toDouble() / totalBytes
  }
}
