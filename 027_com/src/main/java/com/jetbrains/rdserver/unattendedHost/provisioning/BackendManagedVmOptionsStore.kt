/*
 * Keeps a single managed VM options overlay file under the config directory in step with a
 * requested list of options. `reconcile` serializes the list, validates it, compares it byte for
 * byte with the current file and rewrites the file only when the contents differ, using a
 * temporary file and an atomic move. It reports the action taken, the option count and the SHA-256
 * of the desired content. Every failure surfaces as a `BackendProvisioningException` with either a
 * validation or a storage error code.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.security.MessageDigest

internal class BackendManagedVmOptionsStore(private val configPath: Path) {
  fun reconcile(options: List<String>): BackendVmOptionsProvisioningResult {
    return try {
      val desired = serialize(options)
      validate(options, desired)

      val overlayDirectory = configPath.resolve(OVERLAY_DIRECTORY_NAME)
      Files.createDirectories(overlayDirectory)
      val overlay = overlayDirectory.resolve(OVERLAY_FILE_NAME)

      val previous = readExistingOverlay(overlay)
      val action = when {
        // If the bytes are identical the file is left untouched, so repeated calls with the same
        // list do not rewrite it.
        previous?.contentEquals(desired) == true -> BackendVmOptionsProvisioningAction.NOOP
        // An empty list with an existing file is reported as CLEARED and still written as a
        // zero-byte file. An empty list with no file falls to WRITTEN and creates an empty file.
        desired.isEmpty() && previous != null -> BackendVmOptionsProvisioningAction.CLEARED
        else -> BackendVmOptionsProvisioningAction.WRITTEN
      }
      if (action != BackendVmOptionsProvisioningAction.NOOP) {
        writeAtomically(overlayDirectory, overlay, desired)
      }
      // The hash is taken of the desired bytes, so it is the same whether or not a write happened.
      BackendVmOptionsProvisioningResult(action, options.size, sha256(desired))
    }
    catch (exception: BackendProvisioningException) {
      throw exception
    }
    catch (exception: Exception) {
      throw BackendProvisioningException(
        BackendProvisioningErrorCode.VM_OPTIONS_STORAGE_FAILED,
        "Cannot reconcile the managed VM options overlay",
        exception,
      )
    }
  }

  private fun validate(options: List<String>, serialized: ByteArray) {
    // Options are stored one per line, so an empty option or one containing NUL, CR or LF would
    // break that format. The serialized form is also capped at MAX_OVERLAY_SIZE.
    if (options.any { option -> option.isEmpty() || option.any { it == '\u0000' || it == '\r' || it == '\n' } } ||
        serialized.size > MAX_OVERLAY_SIZE) {
      throw BackendProvisioningException(
        BackendProvisioningErrorCode.VM_OPTIONS_VALIDATION_FAILED,
        "Managed VM options cannot be represented by the overlay",
      )
    }
  }

  private fun readExistingOverlay(path: Path): ByteArray? {
    if (!Files.exists(path)) return null
    val content = Files.readAllBytes(path)
    // An existing file over the cap is rejected rather than compared.
    if (content.size > MAX_OVERLAY_SIZE) storageFailure("Managed VM options overlay is too large")
    return content
  }

  private fun writeAtomically(directory: Path, overlay: Path, content: ByteArray) {
    // The temporary file is created in the same directory as the target, so the atomic move stays
    // within one filesystem.
    val temporary = Files.createTempFile(directory, ".managed-backend-", ".tmp")
    try {
      FileChannel.open(temporary, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING).use { channel ->
        val buffer = ByteBuffer.wrap(content)
        while (buffer.hasRemaining()) {
          channel.write(buffer)
        }
        // Data and metadata are forced to disk before the rename, so the visible file never points
        // at unflushed content.
        channel.force(true)
      }
      Files.move(temporary, overlay, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
    }
    finally {
      // After a successful move the temporary file no longer exists and this does nothing; on
      // failure it removes the leftover file.
      Files.deleteIfExists(temporary)
    }
  }

  /**
   * Every option is followed by '\n', so ["-Xmx2g", "-Da=1"] becomes "-Xmx2g\n-Da=1\n" and an
   * empty list becomes zero bytes.
   */
  private fun serialize(options: List<String>): ByteArray =
    buildString {
      for (option in options) {
        append(option)
        append('\n')
      }
    }.toByteArray(Charsets.UTF_8)

  /**
   * Each byte is written as two lowercase hex digits, giving 64 characters.
   */
  private fun sha256(content: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(content).joinToString("") { "%02x".format(it) }

  private fun storageFailure(message: String): Nothing =
    throw BackendProvisioningException(BackendProvisioningErrorCode.VM_OPTIONS_STORAGE_FAILED, message)

  private companion object {
    const val OVERLAY_DIRECTORY_NAME = "tbe"
    const val OVERLAY_FILE_NAME = "managed-backend.vmoptions"
    // 1024 × 1024 = 1,048,576 bytes.
    const val MAX_OVERLAY_SIZE = 1024L * 1024L
  }
}
