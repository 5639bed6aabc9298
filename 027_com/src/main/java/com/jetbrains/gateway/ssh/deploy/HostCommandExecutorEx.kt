package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Runs a command given as plain words; when [logErrorOnNonZeroExitCode], a non-zero exit code is logged as the lifetime ends.
 */
suspend fun HostCommandExecutor.executeCommand(
  lifetime: Lifetime,
  vararg command: String,
  logErrorOnNonZeroExitCode: Boolean = true,
): CommandExecutionResultWithRawStreams {
  val arguments = command.map { ShellArgument.PlainText(it) }.toTypedArray<ShellArgument>()
  val result = executeCommand(lifetime, arguments)
  if (logErrorOnNonZeroExitCode) {
    lifetime.onTermination {
      val exitCode = result.exitCode
      if (exitCode != null && exitCode != 0) {
        Logger.getInstance(HostCommandExecutor::class.java).warn("Command ${command.joinToString(" ")} on $host exited with code $exitCode")
      }
    }
  }
  return result
}
