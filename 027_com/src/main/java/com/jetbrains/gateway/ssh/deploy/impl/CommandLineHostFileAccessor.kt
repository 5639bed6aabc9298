/*
 * Copies files to and from a remote host by running `dd` through a `HostCommandExecutor` and
 * piping bytes over the command's stdin or stdout. The path-based upload and download open a local
 * stream and hand it to the matching stream method. Each stream method starts the command under a
 * `Lifetime`, collects stderr lines alongside the copy, waits up to ten seconds for the command to
 * exit, and requires exit code 0. Any failure other than cancellation is rethrown as a
 * `DeployException` whose message includes the collected stderr lines.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.util.Futures
import com.intellij.util.io.outputStream
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.DeployException
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellFacade
import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker
import com.jetbrains.gateway.ssh.deploy.awaitOrKill
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.using
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

internal class CommandLineHostFileAccessor(
  val executor: HostCommandExecutor
) : HostFileAccessor {
  /**
   * Wraps the value in single quotes and turns each embedded quote into `'\''`, so the shell sees
   * one literal argument; for example, a'b becomes 'a'\''b'.
   */
  private fun quoteForShell(value: String): String =
    "'" + value.replace("'", "'\\''") + "'"

  override suspend fun uploadFile(
    sourceFile: Path,
    remoteTarget: String,
    progressCallback: TransferProgressTracker?
  ) {
    val sourceStream = Files.newInputStream(sourceFile)
    uploadFileFromLocalStream(remoteTarget, sourceStream, progressCallback)
  }

  override suspend fun downloadFile(
    remotePath: String,
    localTarget: Path,
    progressCallback: TransferProgressTracker?
  ) {
    val targetStream = localTarget.outputStream()
    downloadFileToLocalStream(remotePath, targetStream, progressCallback)
  }

  override suspend fun uploadFileFromLocalStream(
    remoteTarget: String,
    sourceStream: InputStream,
    progressCallback: TransferProgressTracker?
  ) {
    // The lifetime ends when this block returns, so the command and the stderr reader tied to `lt`
    // do not outlive the transfer.
    Lifetime.using { lt ->
      // "dd" writes whatever arrives on its stdin to the remote file
      val command = executor.executeCommand(
        lt,
        arrayOf(
          ShellArgument.PlainText("dd"),
          ShellArgument.PlainText(quoteForShell("of=$remoteTarget"))
        )
      )
      val streams = command.extractStreams()
      val (stderrLines, stderrDone) = ShellFacade.generateLinesList(lt, streams.stderr, "$remoteTarget upload stderr")
      // Stores the stderr lines and their completion signal on the command, where other code can
      // find them under the shared key.
      command.userData.putUserData(ShellFacade.parsedStderrStreamKey, stderrLines to stderrDone)
      try {
        val targetStream = streams.stdin
        sourceStream.copyStreamAsync(targetStream, progressCallback)
        // Waiting begins only after every byte has been written to dd's stdin, so the ten seconds
        // cover only dd finishing its write.
        command.awaitOrKill(Duration.ofSeconds(10L))
        check(command.exitCode == 0) {
          "File upload failed with exit code ${command.exitCode}"
        }
      } catch (t: Throwable) {
        // Cancellation passes through unchanged, so a cancelled transfer is not reported as a
        // deployment failure.
        if (Futures.isCancellation(t)) throw t
        throw DeployException(
          GatewayBundle.message(
            "ssh.deploy.file.upload.failed",
            remoteTarget, stderrLines.joinToString(" \\n+ ")
          ), t
        )
      }
    }
  }

  override suspend fun downloadFileToLocalStream(
    remotePath: String,
    targetStream: OutputStream,
    progressCallback: TransferProgressTracker?
  ) {
    Lifetime.using { lt ->
      // "dd" streams the remote file to its stdout
      val command = executor.executeCommand(
        lt,
        arrayOf(
          ShellArgument.PlainText("dd"),
          ShellArgument.PlainText(quoteForShell("if=$remotePath"))
        )
      )
      val streams = command.extractStreams()
      val sourceStream = streams.stdout
      val (stderrLines, stderrDone) = ShellFacade.generateLinesList(lt, streams.stderr, "$remotePath download stderr")
      command.userData.putUserData(ShellFacade.parsedStderrStreamKey, stderrLines to stderrDone)
      try {
        // The copy must drain stdout before the exit wait, or dd could stall on a full pipe and be
        // timed out.
        sourceStream.copyStreamAsync(targetStream, progressCallback)
        command.awaitOrKill(Duration.ofSeconds(10L))
        check(command.exitCode == 0) {
          "File download failed with exit code ${command.exitCode}"
        }
      } catch (t: Throwable) {
        if (Futures.isCancellation(t)) throw t
        throw DeployException(
          GatewayBundle.message(
            "ssh.deploy.file.download.failed",
            remotePath, stderrLines.joinToString(" \\n+ ")
          ), t
        )
      }
    }
  }
}
