package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * A host's command executor that logs each command line (as the stringifier writes it) before handing it to [executor], and its
 * exit code once the command's lifetime ends.
 */
class LoggingHostCommandExecutorWrapper(val executor: HostCommandExecutor) : HostCommandExecutor by executor {
  override suspend fun executeCommand(
    lifetime: Lifetime,
    command: Array<ShellArgument>,
    mergeStderrIntoStdout: Boolean,
    useTty: Boolean,
    stringifier: (Array<ShellArgument>) -> String,
  ): CommandExecutionResultWithRawStreams {
    val commandLine = stringifier(command)
    LOG.info("Executing on $uniqueConfigId: $commandLine")
    val result = executor.executeCommand(lifetime, command, mergeStderrIntoStdout, useTty, stringifier)
    lifetime.onTermination { LOG.info("Finished on $uniqueConfigId with exit code ${result.exitCode}: $commandLine") }
    return result
  }

  override fun toString(): String = "LoggingHostCommandExecutorWrapper(executor=$executor)"

  companion object {
    private val LOG = Logger.getInstance(LoggingHostCommandExecutorWrapper::class.java)
  }
}
