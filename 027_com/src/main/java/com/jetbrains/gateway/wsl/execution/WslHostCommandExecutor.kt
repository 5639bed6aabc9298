/*
 * Runs shell commands inside one WSL distribution by starting `wsl.exe` as a local child process,
 * and wraps that process as a command result. `executeCommand` turns the argument array into a
 * single command line with the caller's stringifier. It starts the process on the IO dispatcher,
 * links the process's destruction to the given lifetime, and returns a `WslCommandExecution`.
 * Callers then read the exit code, take the raw streams, wait or kill through that wrapper, which
 * holds the only reference to the process.
 */
package com.jetbrains.gateway.wsl.execution

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.gateway.ssh.HostTunnelConnector
import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithRawStreams
import com.jetbrains.gateway.ssh.deploy.CommandExecutionStreams
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/**
 * Commands in a WSL distribution, run by `wsl.exe --distribution <id> --exec sh -c <command line>`. Files go through the
 * distribution's shell (no file accessor of its own); its ports are this machine's, so the tunnel hands a port back as it is.
 */
class WslHostCommandExecutor(val distribution: WSLDistribution) : HostCommandExecutor {
  override val fileAccessor: HostFileAccessor? get() = null
  override val tunnelConnector: HostTunnelConnector = object : HostTunnelConnector {
    override val host: String get() = "localhost"
    override val type: String get() = "wsl"

    override suspend fun connect(lifetime: Lifetime, localAddress: InetAddress, remoteLocalAddress: String, port: Int): Int = port
  }
  override val connectionTypeId: String get() = "wsl"
  /**
   * Includes the distribution id so settings for different distributions stay apart, e.g. id `d1`
   * gives `wsl:d1`.
   */
  override val uniqueConfigId: String get() = "wsl:${distribution.id}"
  override val host: String get() = "localhost"
  /**
   * Read from the local JVM's `user.name` property on every access.
   */
  override val user: String get() = System.getProperty("user.name")
  override val userData: UserDataHolder = UserDataHolderBase()

  /**
   * The whole stringified command goes to `sh -c` as one argument, so the stringifier must quote
   * for `sh`. `useTty` is not read here. When stderr is merged, the returned error stream carries
   * nothing.
   */
  override suspend fun executeCommand(
    lifetime: Lifetime,
    command: Array<ShellArgument>,
    mergeStderrIntoStdout: Boolean,
    useTty: Boolean,
    stringifier: (Array<ShellArgument>) -> String,
  ): CommandExecutionResultWithRawStreams = withContext(Dispatchers.IO) {
    val process = ProcessBuilder("wsl.exe", "--distribution", distribution.id, "--exec", "sh", "-c", stringifier(command))
      .redirectErrorStream(mergeStderrIntoStdout)
      .start()
    // Registered right after `start()`, so the process is destroyed when the lifetime ends even if
    // the caller never calls `kill`.
    lifetime.onTermination { process.destroy() }
    WslCommandExecution(process)
  }

  override fun toString(): String = "WslHostCommandExecutor(${distribution.id})"

  private class WslCommandExecution(private val process: Process) : CommandExecutionResultWithRawStreams {
    override val userData: UserDataHolder = UserDataHolderBase()
    /**
     * Null while the process runs. `exitValue()` is read only once `isAlive` is false, because it
     * throws for a live process.
     */
    override val exitCode: Int? get() = if (process.isAlive) null else process.exitValue()
    /**
     * Java names the child's stdin `outputStream` and its stdout `inputStream`, so the order
     * passed is stdin, stdout, stderr.
     */
    override fun extractStreams(): CommandExecutionStreams = CommandExecutionStreams(process.outputStream, process.inputStream, process.errorStream)

    /**
     * `runInterruptible` lets coroutine cancellation interrupt the blocking `waitFor`. The result
     * is true if the process ended within the timeout, which is cut to whole milliseconds (1.5 s
     * gives 1500).
     */
    override suspend fun await(timeout: Duration): Boolean = runInterruptible(Dispatchers.IO) {
      process.waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS)
    }

    /**
     * Uses the same `destroy()` request as lifetime termination.
     */
    override fun kill() {
      process.destroy()
    }
  }
}
