package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.util.UserDataHolder
import java.io.InputStream
import java.io.OutputStream
import java.time.Duration

/**
 * A command started on a host, with its streams still to be read.
 */
interface CommandExecutionResultWithRawStreams {
  val userData: UserDataHolder

  /**
   * The exit code once the command has ended, else null.
   */
  val exitCode: Int?

  /**
   * The command's stdin, stdout and stderr; the caller reads and closes them.
   */
  fun extractStreams(): CommandExecutionStreams

  /**
   * Waits up to [timeout] for the command to end; false when it still runs.
   */
  suspend fun await(timeout: Duration): Boolean

  fun kill()
}

class CommandExecutionStreams(val stdin: OutputStream, val stdout: InputStream, val stderr: InputStream)

/**
 * A command that has ended, with its output read as lines.
 */
class CommandExecutionResultWithParsedStreams(
  val exitCode: Int,
  val stdout: List<String>,
  val stderr: List<String>,
) {
  override fun toString(): String = "CommandExecutionResult(exitCode=$exitCode, stdout=$stdout, stderr=$stderr)"
}

/**
 * Waits up to [timeout] for the command to end, else kills it.
 */
suspend fun CommandExecutionResultWithRawStreams.awaitOrKill(timeout: Duration) {
  if (!await(timeout)) {
    kill()
  }
}
