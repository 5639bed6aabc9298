package com.jetbrains.rdserver.sshAgentProxy

import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.rdserver.portForwarding.utils.ProcessInfoUtil
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** One accepted connection of an ssh-agent endpoint. */
interface Streams : Closeable {
  val inputStream: InputStream
  val outputStream: OutputStream
}

/**
 * An ssh-agent endpoint on the host (a socket or a pipe named by [key]): accepts the connections of ssh clients and
 * tells which process made the latest one.
 */
abstract class SshAgentIpc : Closeable {
  abstract val key: String

  abstract fun open()

  abstract fun isOpen(): Boolean

  abstract fun accept(): Streams

  abstract fun isSshProcess(process: ProcessInfoUtil.ProcessInfo): Boolean

  /** The process that made the latest accepted connection. */
  abstract val requesterProcessInfo: SshRequesterProcessInfo

  /** Removes what [open] left behind (the socket file). */
  abstract fun cleanup()

  protected val missingProcessInfo: SshRequesterProcessInfo = SshRequesterProcessInfo(-1, "", false)

  /** The process of that pid, and whether it is ssh; the missing info when there is no such process. */
  protected fun calcRequesterProcessInfo(pid: Long): SshRequesterProcessInfo {
    if (pid < 0) return missingProcessInfo
    val process = ProcessInfoUtil.getProcessInfo(pid) ?: return missingProcessInfo
    return SshRequesterProcessInfo(pid, process.executable ?: "", isSshProcess(process))
  }
}
