package com.jetbrains.gateway.ssh.deploy

import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Path

/**
 * Moves files between this machine and the host of a [HostCommandExecutor].
 */
interface HostFileAccessor {
  suspend fun uploadFile(sourceFile: Path, remoteTarget: String, progressCallback: TransferProgressTracker?)

  suspend fun downloadFile(remotePath: String, localTarget: Path, progressCallback: TransferProgressTracker?)

  suspend fun uploadFileFromLocalStream(remoteTarget: String, sourceStream: InputStream, progressCallback: TransferProgressTracker?)

  suspend fun downloadFileToLocalStream(remotePath: String, targetStream: OutputStream, progressCallback: TransferProgressTracker?)
}

/**
 * Told the number of bytes moved so far while a file is transferred.
 */
fun interface TransferProgressTracker {
  fun updateProgress(transferredBytes: Long)
}
