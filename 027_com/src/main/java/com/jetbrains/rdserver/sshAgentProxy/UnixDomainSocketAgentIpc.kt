/*
 * Serves an SSH agent over a Unix domain socket at a given file path. open binds a lazily created
 * server channel, and each accept blocks for one client, records that client's process info from
 * its peer PID, and returns streams over that connection. Process info lives in one field that
 * every accept overwrites, so requesterProcessInfo describes the latest connection. close stops
 * listening, and cleanup removes the socket file.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.rd.platform.codeWithMe.lux.util.getFieldValue
import com.jetbrains.rdserver.portForwarding.utils.ProcessInfoUtil
import java.io.FileDescriptor
import java.io.InputStream
import java.io.OutputStream
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path

class UnixDomainSocketAgentIpc(private val socketFile: Path) : SshAgentIpc() {
  override val key: String = socketFile.toAbsolutePath().toString()

  private val socket: ServerSocketChannel by lazy {
    ServerSocketChannel.open(StandardProtocolFamily.UNIX)
  }

  /**
   * Holds missingProcessInfo until an accept resolves a requester, and falls back to it whenever
   * that lookup throws.
   */
  private var requestorProcessInfoImpl: SshRequesterProcessInfo = missingProcessInfo

  override fun open() {
    val address = UnixDomainSocketAddress.of(socketFile)
    Logger.getInstance(UnixDomainSocketAgentIpc::class.java).info("Binding unix socket to address $address")
    socket.bind(address)
  }

  override fun isOpen(): Boolean = socket.isOpen

  override fun accept(): Streams {
    val acceptedChannel = socket.accept()

    // getRequesterPid returns -1 instead of throwing, so a failed PID read reaches
    // calcRequesterProcessInfo as -1L, and only exceptions from that call lead to the fallback.
    requestorProcessInfoImpl = try {
      val requesterPid = getRequesterPid(acceptedChannel)
      calcRequesterProcessInfo(requesterPid.toLong())
    }
    catch (e: Throwable) {
      Logger.getInstance(UnixDomainSocketAgentIpc::class.java).warn("Failed to get the SSH requester process info", e)
      missingProcessInfo
    }

    return object : Streams {
      override val inputStream: InputStream = Channels.newInputStream(acceptedChannel)
      override val outputStream: OutputStream = Channels.newOutputStream(acceptedChannel)

      /**
       * Closes only this client's channel; the listening socket stays open for further accepts.
       */
      override fun close() {
        acceptedChannel.close()
      }
    }
  }

  /**
   * A null executable counts as not SSH.
   */
  override fun isSshProcess(process: ProcessInfoUtil.ProcessInfo): Boolean = process.executable?.endsWith("ssh") ?: false

  // Reads the raw file descriptor of the accepted channel via reflection to query the peer's PID
  private fun getRequesterPid(acceptedChannel: SocketChannel): Int {
    return try {
      // Two reflective reads: first the channel's FileDescriptor, then the int inside it; a null
      // from either throws and is caught below.
      val socketFileDescriptor = acceptedChannel.getFieldValue<FileDescriptor>("fd")
                                 ?: throw IllegalStateException("Failed to get the fd field")
      val rawFd = socketFileDescriptor.getFieldValue<Int>("fd") ?: throw IllegalStateException("Failed to get the fd field")
      PeerCredentials.peerPid(rawFd)
    }
    catch (e: Throwable) {
      Logger.getInstance(UnixDomainSocketAgentIpc::class.java).warn("Failed to get requester PID", e)
      -1
    }
  }

  override val requesterProcessInfo: SshRequesterProcessInfo
    get() = requestorProcessInfoImpl

  override fun close() {
    socket.close()
  }

  override fun cleanup() {
    // Uses deleteIfExists so cleanup succeeds even when the file is already gone.
    Files.deleteIfExists(socketFile)
  }
}
