/*
 * Runs a remote command through a daemon and exposes it as an SshProcess. Stdin and stdout share
 * one Unix domain socket and stderr uses a second, and both sockets are connected while the object
 * is being constructed. Exit and error notifications do not come over these sockets: they arrive
 * through handleProcessEvent. The exit code is held in a deferred, which isFinished and
 * awaitFinished read. Errors build up in a state flow. closeInput and close send requests to the
 * daemon API, each carrying the process id and the connection handle.
 */
package com.jetbrains.app.daemon.client.ssh

import com.jetbrains.app.daemon.endpoints.ssh.client.DaemonSshApi
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.CloseInputRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.TerminateCommandRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.ProcessEvent
import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.error
import com.jetbrains.app.logger.info
import com.jetbrains.app.logger.warn
import com.jetbrains.app.ssh.SshError
import com.jetbrains.app.ssh.SshProcess
import com.jetbrains.app.ssh.util.InputStreamRepeatableFlow
import java.io.InputStream
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.SocketChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking

class DaemonSshProcess(
  private val logger: Logger,
  private val sshApi: DaemonSshApi,
  override val id: String,
  private val connectionHandle: String,
  override val command: Array<String>,
  private val stdinStdoutSocketPath: String,
  private val stderrSocketPath: String,
  private val dynamicProxyPort: Int?,
) : SshProcess {

  override val dynamicForwardingPort: Int?
    get() = dynamicProxyPort

  /**
   * Errors are only ever appended, and each update builds a new list, so collectors of errors see
   * the whole history.
   */
  private val errorsState = MutableStateFlow<List<SshError>>(emptyList())
  override val errors: StateFlow<List<SshError>>
    get() = errorsState.asStateFlow()

  /**
   * Only the first ProcessExited completes this, and later complete calls are ignored, so the
   * first exit code reported wins.
   */
  private val exitCodeDeferred = CompletableDeferred<Int>()

  fun handleProcessEvent(event: ProcessEvent) {
    when(event) {
      is ProcessEvent.ProcessExited -> exitCodeDeferred.complete(event.exitCode)
      is ProcessEvent.ErrorEvent -> {
        // A null result means the daemon sent UnknownError, which is logged rather than added to
        // errors.
        val internalError = event.error.toInternal()
        if (internalError != null) {
          errorsState.update { it + internalError }
        } else {
          logger.error("Received unknown error event: $event")
        }
      }
    }
  }

  /**
   * In blocking mode connect returns only once connected or else throws, so the finishConnect loop
   * is normally skipped.
   */
  private fun connectToSocket(path: String): SocketChannel {
    val socketChannel = SocketChannel.open(StandardProtocolFamily.UNIX)
    socketChannel.configureBlocking(true)
    socketChannel.connect(UnixDomainSocketAddress.of(path))
    while (!socketChannel.isConnected) {
      socketChannel.finishConnect()
    }

    return socketChannel
  }

  /**
   * Property initializers run in declaration order, so both sockets are connected during
   * construction, after errorsState and exitCodeDeferred exist. A socket that cannot be reached
   * makes the constructor throw.
   */
  private val stdinStdoutSocket = connectToSocket(stdinStdoutSocketPath)
  private val stderrSocket = connectToSocket(stderrSocketPath)

  private val stdout = InputStreamRepeatableFlow(GlobalScope, "$id stdout", Channels.newInputStream(stdinStdoutSocket))
  private val stderr = InputStreamRepeatableFlow(GlobalScope, "$id stderr", Channels.newInputStream(stderrSocket))
  /**
   * Input is written to the same socket that stdout is read from.
   */
  private val os = Channels.newOutputStream(stdinStdoutSocket)

  override fun isFinished(): Boolean = exitCodeDeferred.isCompleted

  override suspend fun awaitFinished(): Int {
    return exitCodeDeferred.await()
  }

  override fun consumeInput(input: InputStream) {
    // Copies until the stream ends but neither flushes nor closes os.
    input.transferTo(os)
  }

  override fun consumeInput(array: ByteArray) {
    os.write(array)
    os.flush()
  }

  override suspend fun closeInput() {
    // Shuts down the write half of the socket locally first. runCatching swallows any failure
    // here, so the daemon still receives the close request.
    runCatching { stdinStdoutSocket.shutdownOutput() }
    sshApi.closeInput(CloseInputRequest {
      processId = id
      connectionHandle = this@DaemonSshProcess.connectionHandle
    })
  }

  override suspend fun getByteOutput(): Flow<ByteArray> {
    return stdout.byteArrayFlow
  }

  override suspend fun getOutput(): Flow<String> {
    return stdout.flow
  }

  override suspend fun getErrorOutput(): Flow<String> {
    return stderr.flow
  }

  /**
   * Blocks the calling thread until the daemon replies. The result is only logged, and the exit
   * code still arrives through handleProcessEvent.
   */
  override fun close(forcefully: Boolean) = runBlocking {
    val response = sshApi.terminateCommand(TerminateCommandRequest {
      processId = id
      connectionHandle = this@DaemonSshProcess.connectionHandle
    })
    if (response.success) {
      logger.info("SSH process $id terminated")
    } else {
      logger.warn("SSH process $id failed to terminate")
    }
  }
}
