/*
 * Opens SSH connections to a host from stored credentials, and runs commands, moves files and
 * forwards ports over them. Each executor opens one JSch session on first use and reuses it while
 * it stays connected, replacing it when it drops. Commands, SFTP transfers and port forwarding all
 * get that session through session(), whose synchronization keeps concurrent callers from opening
 * two sessions at once. Commands run on exec channels whose closing marks their end, files move
 * over short-lived SFTP channels, and forwarded ports last until the caller's lifetime ends.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.config.unified.SshConfig
import com.jcraft.jsch.ChannelExec
import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.JSch
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpProgressMonitor
import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithRawStreams
import com.jetbrains.gateway.ssh.deploy.CommandExecutionStreams
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker
import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The application's SSH command executors: one SSH session (JSch) per executor, opened on first use, with the
 * credentials' password or key pair.
 */
class SshCommandExecutorCreatorImpl : SshCommandExecutorCreator {
  /**
   * Every call builds a separate executor, so two executors for the same credentials hold separate
   * sessions.
   */
  override fun createCommandExecutor(credentials: RemoteCredentials, allowDialogs: Boolean): HostCommandExecutor =
    SshHostCommandExecutor(credentials)

  /**
   * Always throws, whatever the parameters are.
   */
  override suspend fun guessBestSshConfigOrCreateNew(parameters: MutableMap<String, String>, deployTarget: DeployTargetInfo?): SshConfig =
    throw UnsupportedOperationException("The host's saved SSH configurations are not available")
}

internal class SshHostCommandExecutor(private val credentials: RemoteCredentials) : HostCommandExecutor {
  /**
   * Null until the first session() call. After a disconnect it still holds the dead session, which
   * session() detects and replaces.
   */
  private var session: Session? = null

  @Synchronized
  private fun session(): Session {
    // A connected session is reused, while an absent or disconnected one falls through to building
    // a new one.
    session?.takeIf { it.isConnected }?.let { return it }
    val jsch = JSch()
    if (credentials.isUseKeyPair) {
      // An empty passphrase is passed as null, the same as giving none.
      jsch.addIdentity(credentials.privateKeyFile, credentials.passphrase?.takeIf { it.isNotEmpty() })
    }
    val newSession = jsch.getSession(credentials.userName, credentials.host, credentials.port)
    // The password is set only when no key pair is used, so key authentication sends no password.
    if (!credentials.isUseKeyPair) newSession.setPassword(credentials.password)
    newSession.setConfig("StrictHostKeyChecking", "no")
    // The field is assigned only after connect succeeds, so a failed connect throws and leaves the
    // old, dead session to be replaced on the next call.
    newSession.connect(TimeoutMs.toInt())
    session = newSession
    return newSession
  }

  /**
   * Both inner classes call the enclosing executor's session(), so files, tunnels and commands
   * share one connection.
   */
  override val fileAccessor: HostFileAccessor = SftpHostFileAccessor()
  override val tunnelConnector: HostTunnelConnector = SshTunnelConnector()
  override val connectionTypeId: String = "ssh"
  /**
   * For example, user dev on host1 at port 22 gives dev@host1:22.
   */
  override val uniqueConfigId: String get() = "${credentials.userName}@${credentials.host}:${credentials.port}"
  override val host: String get() = credentials.host
  override val user: String get() = credentials.userName
  override val userData: UserDataHolder = UserDataHolderBase()

  override suspend fun executeCommand(
    lifetime: Lifetime,
    command: Array<ShellArgument>,
    mergeStderrIntoStdout: Boolean,
    useTty: Boolean,
    stringifier: (Array<ShellArgument>) -> String,
  ): CommandExecutionResultWithRawStreams = withContext(Dispatchers.IO) {
    val channel = session().openChannel("exec") as ChannelExec
    // With merging on, " 2>&1" is appended for the remote shell: a command stringified as "ls /x"
    // runs as "ls /x 2>&1".
    channel.setCommand(stringifier(command) + if (mergeStderrIntoStdout) " 2>&1" else "")
    channel.setPty(useTty)
    // The streams are fetched before connect, so their pipes exist when the command's first output
    // arrives.
    val streams = CommandExecutionStreams(channel.outputStream, channel.inputStream, channel.extInputStream)
    channel.connect(TimeoutMs.toInt())
    // Ending the lifetime disconnects the channel, so the caller's scope bounds how long the
    // channel stays open.
    lifetime.onTermination { channel.disconnect() }
    SshCommandExecution(channel, streams)
  }

  override fun toString(): String = "SshHostCommandExecutor($uniqueConfigId)"

  private class SshCommandExecution(private val channel: ChannelExec, private val streams: CommandExecutionStreams) :
    CommandExecutionResultWithRawStreams {
    override val userData: UserDataHolder = UserDataHolderBase()
    /**
     * The exit status counts only once the channel has closed, so null means the command is still
     * running.
     */
    override val exitCode: Int? get() = if (channel.isClosed) channel.exitStatus else null
    override fun extractStreams(): CommandExecutionStreams = streams

    /**
     * It polls every 20 ms instead of blocking, so the coroutine stays cancellable. With a 10 s
     * timeout, it checks about 500 times before returning false.
     */
    override suspend fun await(timeout: Duration): Boolean {
      val deadline = System.nanoTime() + timeout.toNanos()
      while (!channel.isClosed) {
        // The difference is compared rather than the raw values, so the check stays correct if
        // nanoTime wraps around.
        if (System.nanoTime() - deadline > 0) return false
        delay(20)
      }
      return true
    }

    override fun kill() = channel.disconnect()
  }

  /** Files over the session's SFTP channel. */
  private inner class SftpHostFileAccessor : HostFileAccessor {
    /**
     * Each transfer opens its own SFTP channel and disconnects it in finally, even when the action
     * throws, while the session stays open.
     */
    private suspend fun <T> sftp(action: (ChannelSftp) -> T): T = withContext(Dispatchers.IO) {
      val channel = session().openChannel("sftp") as ChannelSftp
      channel.connect(TimeoutMs.toInt())
      try {
        action(channel)
      }
      finally {
        channel.disconnect()
      }
    }

    /**
     * Without a tracker there is no monitor, so JSch reports no progress.
     */
    private fun monitor(progressCallback: TransferProgressTracker?): SftpProgressMonitor? = progressCallback?.let {
      object : SftpProgressMonitor {
        private var transferred = 0L
        override fun init(op: Int, src: String?, dest: String?, max: Long) {}
        /**
         * JSch passes the size of each chunk, and the tracker gets the running total. For example,
         * chunks of 32768 and 1000 bytes report 32768 and then 33768. Returning true lets the
         * transfer go on.
         */
        override fun count(count: Long): Boolean {
          transferred += count
          it.updateProgress(transferred)
          return true
        }
        override fun end() {}
      }
    }

    /**
     * use closes the local stream after the transfer, whether or not it fails.
     */
    override suspend fun uploadFile(sourceFile: Path, remoteTarget: String, progressCallback: TransferProgressTracker?) =
      Files.newInputStream(sourceFile).use { uploadFileFromLocalStream(remoteTarget, it, progressCallback) }

    override suspend fun downloadFile(remotePath: String, localTarget: Path, progressCallback: TransferProgressTracker?) =
      Files.newOutputStream(localTarget).use { downloadFileToLocalStream(remotePath, it, progressCallback) }

    override suspend fun uploadFileFromLocalStream(remoteTarget: String, sourceStream: InputStream, progressCallback: TransferProgressTracker?) =
      sftp { it.put(sourceStream, remoteTarget, monitor(progressCallback)) }

    override suspend fun downloadFileToLocalStream(remotePath: String, targetStream: OutputStream, progressCallback: TransferProgressTracker?) =
      sftp { it.get(remotePath, targetStream, monitor(progressCallback)) }
  }

  /** Local ports forwarded over the session to the host's ports, for as long as the lifetime lives. */
  private inner class SshTunnelConnector : HostTunnelConnector {
    override val host: String get() = credentials.host
    override val type: String get() = "ssh"
    override val supportsPortForwardingCheck: Boolean get() = true

    override suspend fun connect(lifetime: Lifetime, localAddress: InetAddress, remoteLocalAddress: String, port: Int): Int =
      withContext(Dispatchers.IO) {
        val sshSession = session()
        // Asking for port 0 lets the session pick a free local port, which is returned to the
        // caller.
        val localPort = sshSession.setPortForwardingL(localAddress.hostAddress, 0, remoteLocalAddress, port)
        // A failure to remove the forwarding, for example on a session that has already dropped,
        // is swallowed.
        lifetime.onTermination { runCatching { sshSession.delPortForwardingL(localAddress.hostAddress, localPort) } }
        localPort
      }
  }
}
