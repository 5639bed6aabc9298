/*
 * Builds host-deploy inputs for a WSL distribution by wrapping a WslHostCommandExecutor in
 * LoggingHostCommandExecutorWrapper. It also turns shell arguments into plain command text.
 */
package com.jetbrains.gateway.wsl.execution

import com.intellij.execution.wsl.WSLDistribution
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.LoggingHostCommandExecutorWrapper
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import java.time.Duration

internal val WSL_WARMUP_TIMEOUT = Duration.ofMinutes(2)

fun wslHostDeployInputs(distribution: WSLDistribution): HostDeployInputs.WithHostInfo =
  HostDeployInputs.WithHostInfo(LoggingHostCommandExecutorWrapper(WslHostCommandExecutor(distribution)))

internal fun shellArgumentToString(arg: ShellArgument): String {
  // Each of the four handled subtypes returns its rawValue unchanged, with no quoting or escaping
  // added. Any other subtype throws IllegalStateException that names its class and its toString().
  return when (arg) {
    is ShellArgument.PlainText -> arg.rawValue
    is ShellArgument.Substituted -> arg.rawValue
    is ShellArgument.ShellPipeline -> arg.rawValue
    is ShellArgument.RemotePath -> arg.rawValue
    else -> error("Unsupported shell argument type: ${arg::class.java.simpleName}. toString(): $arg")
  }
}
