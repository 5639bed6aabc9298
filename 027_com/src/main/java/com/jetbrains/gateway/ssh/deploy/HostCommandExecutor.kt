/*
 * HostCommandExecutor describes a connection to a remote host that runs command lines and exposes
 * the host, the user and the identifiers of the connection. It also gives access to an optional
 * file accessor and a tunnel connector. Per-connection data is kept in userData.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.gateway.ssh.DeployTargetOS
import com.jetbrains.gateway.ssh.HostTunnelConnector
import com.jetbrains.gateway.ssh.deploy.impl.UnixShellFacade
import com.jetbrains.rd.util.lifetime.Lifetime

interface HostCommandExecutor {
  /**
   * This may be null. The default getFileAccessor ignores the OS and returns this value.
   */
  val fileAccessor: HostFileAccessor?
  fun getFileAccessor(os: DeployTargetOS): HostFileAccessor? {
    return fileAccessor
  }

  val tunnelConnector: HostTunnelConnector
  val connectionTypeId: String
  val uniqueConfigId: String
  val host: String
  val user: String

  /**
   * A heuristic "warm-up" method to help clients prepare to execute the commands.
   */
  suspend fun warmUp(progressIndicator: ProgressIndicator) {
    // no-op
  }

  /**
   * Executes a command.
   */
  suspend fun executeCommand(
    lifetime: Lifetime,
    command: Array<ShellArgument>,
    mergeStderrIntoStdout: Boolean = false,
    useTty: Boolean = true,
    stringifier: (Array<ShellArgument>) -> String = { args -> UnixShellFacade.stringifyCommandLineImpl(args, true) },
  ): CommandExecutionResultWithRawStreams

  /**
   * This holds arbitrary data attached to this executor instance.
   */
  val userData: UserDataHolder
}
