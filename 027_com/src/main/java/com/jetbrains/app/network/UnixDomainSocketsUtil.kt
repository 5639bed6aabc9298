package com.jetbrains.app.network

import com.jetbrains.app.logger.debug
import com.jetbrains.app.logger.error
import com.jetbrains.app.os.Os
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import kotlin.io.path.absolutePathString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Helpers for Unix domain socket files. The socket file path size limit
 * depends on the OS, which is why it may be different for different OSes.
 */
object UnixDomainSocketsUtil {
  internal const val PATH_SZ_POSIX_LIMIT = 108 // Linux
  internal const val PATH_SZ_DARWIN_LIMIT = 104 // macOS

  val maxUdsPathLength: Int
    get() = when (Os.current) {
      Os.Windows -> PATH_SZ_POSIX_LIMIT
      Os.Linux -> PATH_SZ_POSIX_LIMIT
      Os.Mac -> PATH_SZ_DARWIN_LIMIT
    }

  /**
   * The string is encoded as UTF-8, so non-ASCII characters count as several bytes each.
   */
  fun isValidUdsPath(socketFile: Path): Boolean {
    // The extra byte accounts for the terminating NUL.
    val pathSize = socketFile.absolutePathString().toByteArray().size + 1
    // The comparison is strict. On macOS, a path of 103 bytes becomes 104 with the NUL byte and is
    // rejected.
    return pathSize < maxUdsPathLength
  }

  internal val ownerOnlyPermissions = PosixFilePermissions.fromString("rwx------")

  /**
   * Set max secure POSIX permissions: read, write, and execute for the file's owner and no
   * permissions for the group or others.
   *
   * @param socketPath - set these permissions for a given socket path.
   */
  suspend fun safeSetPermissions(socketPath: Path): Unit = withContext(Dispatchers.IO) {
    try {
      Files.setPosixFilePermissions(socketPath, ownerOnlyPermissions)
    }
    catch (ex: UnsupportedOperationException) {
      // File systems without POSIX attributes end up here. This is logged only at debug level.
      LOG.debug("POSIX permissions are not supported", ex)
    }
    catch (ex: Exception) {
      // If the coroutine was cancelled, this rethrows instead of logging an error.
      currentCoroutineContext().ensureActive()
      LOG.error("Unable to set the permissions of '$socketPath':", ex)
    }
  }
}
