/*
 * Serves an SSH agent endpoint over a Windows named pipe. open creates the pipe, accept blocks
 * until a client connects and returns a pair of byte channels bound to this object, and closing a
 * channel disconnects the client so that accept can be called again. A state enum guarded by lock
 * orders the lifecycle, and the open, accept and disconnect methods must all run on the thread
 * that called open. close may run on another thread: it marks the state Closing, connects to the
 * pipe itself to wake a blocked accept, cancels pending I/O and closes the handle. After each
 * connection the client's process id is looked up so callers can ask which process made the
 * request.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.util.system.WindowsError
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.rdserver.portForwarding.utils.ProcessInfoUtil
import org.jetbrains.annotations.TestOnly
import java.io.EOFException
import java.nio.ByteBuffer
import java.nio.channels.ClosedChannelException
import java.nio.channels.ReadableByteChannel
import java.nio.channels.WritableByteChannel

class WindowsNamedPipeAgentIpc(private val pipePath: String) : SshAgentIpc() {
  override val key get() = pipePath

  /**
   * Win32 pipe handle: -1 until open succeeds, and reset to -1 after close.
   */
  private var hPipe: Long = -1L

  private val lock = Any()
  private var connectionThread: Thread? = null
  private var state = NamedPipeState.Initial
  /**
   * Holds missingProcessInfo until the first accept completes, and each later accept overwrites
   * it.
   */
  private var requestorProcessValue = missingProcessInfo

  /**
   * Declaration order is load-bearing: the code compares states with >= and <=, so Closing and
   * Closed mean ended, and Open through Disconnecting mean open.
   */
  enum class NamedPipeState {
    Initial, // the object is just created
    Open, // CreateNamedPipe has been called
    Connecting, // accept() is in progress
    Connected, // a client has connected
    Disconnecting, // disconnect() is in progress
    Closing, // close() is in progress
    Closed // close is fully finished
  }

  private fun assertConnectionThread() {
    val thread = Thread.currentThread()
    if (thread != connectionThread) {
      throw IllegalArgumentException("pipe: ${pipePath} wrong thread; expected=${connectionThread}, actual=${thread}")
    }
  }

  override fun open() {
    synchronized(lock) {
      // connectionThread is never cleared, so any second open on the same object fails, even after
      // close.
      if (connectionThread != null) {
        throw IllegalArgumentException("pipe $pipePath: state=$state")
      }
      connectionThread = Thread.currentThread()
    }

    try {
      hPipe = NamedPipeApi.createNamedPipe(pipePath)
    } catch (e: NamedPipeApi.Win32Exception) {
      throw RuntimeException("pipe $pipePath: failed to create: lastError=${WindowsError.prettyHRESULT(e.errorCode)}", e)
    }

    state = NamedPipeState.Open
    thisLogger().info("pipe $pipePath: created")
  }

  override val isOpen: Boolean
    get() = state >= NamedPipeState.Open && state <= NamedPipeState.Disconnecting

  override fun accept(): Streams {
    assertConnectionThread()

    synchronized(lock) {
      if (state >= NamedPipeState.Closing) {
        thisLogger().info("pipe $pipePath: named pipe is either closed or closing, cannot accept. state=$state")
        throw ClosedChannelException()
      }
      if (state != NamedPipeState.Open) {
        throw IllegalArgumentException("pipe $pipePath: state=$state")
      }

      // State moves before the blocking call, so a concurrent close sees Connecting and its
      // self-connect releases connectNamedPipe.
      state = NamedPipeState.Connecting
    }
    thisLogger().info("pipe $pipePath: connecting")

    try {
      NamedPipeApi.connectNamedPipe(hPipe)
    } catch (e: NamedPipeApi.Win32Exception) {
      if (e.errorCode != 535) { // ERROR_PIPE_CONNECTED
        error("pipe $pipePath: failed to connect, lastError=${WindowsError.prettyHRESULT(e.errorCode)}")
      }

      thisLogger().info("pipe $pipePath: connected. Client was connected before we've called ConnectNamedPipe")
    }

    // Checked again because close may have run while connectNamedPipe was blocked. In that case
    // the wake-up connection came from close and is rejected.
    synchronized(lock) {
      if (state >= NamedPipeState.Closing) {
        throw ClosedChannelException()
      }
      if (state != NamedPipeState.Connecting) {
        throw IllegalArgumentException("pipe $pipePath: state=$state")
      }

      state = NamedPipeState.Connected
    }

    thisLogger().info("pipe $pipePath: connected")

    // A failed lookup yields -1, which is still passed to calcRequesterProcessInfo.
    val requestorPid = getRequesterPid()
    requestorProcessValue = calcRequesterProcessInfo(requestorPid)

    val readChannel = PipeReadableByteChannel(this)
    val writeChannel = PipeWritableByteChannel(this)

    return object : Streams {
      override val input: ReadableByteChannel = readChannel
      override val output: WritableByteChannel = writeChannel
      override fun toString(): String = "pipe $pipePath"
    }
  }

  fun getRequesterPid(): Long {
    try {
      val clientProcessId = NamedPipeApi.getNamedPipeClientProcessId(hPipe)
      thisLogger().info("pipe $pipePath: client process ID: $clientProcessId")
      return clientProcessId
    } catch (e: NamedPipeApi.Win32Exception) {
      thisLogger().warn("pipe $pipePath: failed to get client process ID, error=${WindowsError.prettyHRESULT(e.errorCode)}")
      return -1
    }
  }

  override fun isSshProcess(process: ProcessInfoUtil.ProcessInfo): Boolean {
    // Only the file name is compared, ignoring case, so both C:\Windows\System32\OpenSSH\ssh.exe
    // and SSH.EXE match. A null executable gives false.
    return process.executable?.fileName?.toString().equals("ssh.exe", ignoreCase = true)
  }

  override fun getRequesterProcessInfo(): SshRequesterProcessInfo {
    return requestorProcessValue
  }

  private class PipeReadableByteChannel(
    private val agent: WindowsNamedPipeAgentIpc
  ) : ReadableByteChannel {
    /**
     * Both channels read the agent's shared state, so closing either one disconnects the pipe for
     * both.
     */
    override fun isOpen(): Boolean = agent.state == NamedPipeState.Connected

    override fun close() {
      agent.disconnect()
    }

    override fun read(dst: ByteBuffer): Int {
      if (!agent.isOpen) {
        throw ClosedChannelException()
      }

      val bytesRead = try {
        NamedPipeApi.readFile(agent.hPipe, dst)
      } catch (e: NamedPipeApi.Win32Exception) {
        when (e.errorCode) {
          // EOF is thrown, while a broken pipe or any other error returns -1.
          38 -> { // ERROR_HANDLE_EOF
            throw EOFException("pipe ${agent.pipePath}: EOF reached")
          }
          109 -> { // ERROR_BROKEN_PIPE
            thisLogger().info("pipe ${agent.pipePath}: broken pipe, treating it as the end of the stream")
            return -1
          }
          else -> {
            thisLogger().warn("pipe ${agent.pipePath}: unexpected error while reading, treating it as the of the stream. hResult=${WindowsError.prettyHRESULT(e.errorCode)}")
            return -1
          }
        }
      }

      // A zero-byte read is also reported as end of stream.
      if (bytesRead <= 0) {
        return -1
      }

      // The count from readFile is applied here to advance dst, as ReadableByteChannel callers
      // expect.
      dst.position(dst.position() + bytesRead)

      return bytesRead
    }
  }

  private class PipeWritableByteChannel(
    private val agent: WindowsNamedPipeAgentIpc
  ) : WritableByteChannel {
    override fun isOpen(): Boolean = agent.state == NamedPipeState.Connected

    override fun close() {
      agent.disconnect()
    }

    override fun write(src: ByteBuffer): Int {
      if (!agent.isOpen) {
        throw ClosedChannelException()
      }

      val bytesWritten = try {
        NamedPipeApi.writeFile(agent.hPipe, src)
      } catch (e: NamedPipeApi.Win32Exception) {
        thisLogger().warn("pipe ${agent.pipePath}: failed to write, lastError=${WindowsError.prettyHRESULT(e.errorCode)}")
        // Write failures are returned as -1 rather than thrown.
        return -1
      }

      src.position(src.position() + bytesWritten)

      return bytesWritten
    }
  }

  /**
   * Called from either channel's close. It ends the current client but keeps the handle, so the
   * pipe returns to Open.
   */
  internal fun disconnect() {
    assertConnectionThread()

    synchronized(lock) {
      if (state >= NamedPipeState.Closing) {
        throw ClosedChannelException()
      }
      // Closing both channels calls this twice, and the second call finds Open and returns.
      if (state == NamedPipeState.Open) {
        thisLogger().info("pipe $pipePath is not connected, no need to disconnect")
        return
      }
      if (state != NamedPipeState.Connected) {
        throw IllegalArgumentException("pipe $pipePath: state=$state")
      }

      state = NamedPipeState.Disconnecting
    }
    thisLogger().info("pipe $pipePath: disconnecting")

    try {
      NamedPipeApi.disconnectNamedPipe(hPipe)
    } catch (e: NamedPipeApi.Win32Exception) {
      thisLogger().warn("pipe $pipePath: failed to disconnect, lastError=${WindowsError.prettyHRESULT(e.errorCode)}")
      return
    }

    // close may have begun while disconnectNamedPipe ran, so the state is checked before it is
    // restored to Open.
    synchronized(lock) {
      if (state >= NamedPipeState.Closing) {
        throw ClosedChannelException()
      }
      state = NamedPipeState.Open
    }
    thisLogger().info("pipe $pipePath: disconnected")
  }

  /**
   * May run on any thread. Setting Closing under the lock makes any repeated close a no-op.
   */
  override fun close() {
    synchronized(lock) {
      if (state >= NamedPipeState.Closing) {
        thisLogger().info("pipe $pipePath: close request, but state=$state, skipping")
        return
      }

      state = NamedPipeState.Closing
    }

    // Connecting as a client completes a blocked ConnectNamedPipe in accept, which then sees
    // Closing and throws ClosedChannelException.
    connectToPipe(pipePath)

    thisLogger().info("pipe $pipePath: cancelling pending I/O")

    try {
      NamedPipeApi.cancelIoEx(hPipe)
    } catch (e: NamedPipeApi.Win32Exception) {
      // A not-found error only means no I/O was pending, so it is not logged.
      if (e.errorCode != 1168) { // ERROR_NOT_FOUND
        thisLogger().info("pipe $pipePath: failed to close pending I/O, lastError=${WindowsError.prettyHRESULT(e.errorCode)}")
      }
    }

    thisLogger().info("pipe $pipePath: closing")

    try {
      NamedPipeApi.closeHandle(hPipe)
    } catch (e: NamedPipeApi.Win32Exception) {
      thisLogger().warn("pipe $pipePath: failed to close, lastError=${WindowsError.prettyHRESULT(e.errorCode)}")
    }

    hPipe = -1L

    state = NamedPipeState.Closed
  }

  override fun cleanup() = Unit

  companion object {
    @TestOnly
    fun connectToPipeTest(pipePath: String) {
      connectToPipe(pipePath)
    }

    /**
     * Connects to the pipe as a client so that a pending accept() stops waiting.
     */
    private fun connectToPipe(pipePath: String) {
      val clientHandle = try {
        NamedPipeApi.openExistingFile(pipePath, -1073741824) // GENERIC_READ | GENERIC_WRITE
      } catch (e: NamedPipeApi.Win32Exception) {
        // e.g. someone already has I/O on this pipe
        thisLogger().info("pipe $pipePath: didn't open client handle, probably already has I/O, lastError=${WindowsError.prettyHRESULT(e.errorCode)}")
        return
      }

      NamedPipeApi.closeHandle(clientHandle)
    }
  }
}
