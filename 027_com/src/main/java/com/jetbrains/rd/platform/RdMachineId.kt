/*
 * Resolves a machine ID with the file at machineIdFile as the source of truth and the legacy
 * storage as a mirror. When the file cannot be read, getOrCreate takes the minted system property,
 * then the legacy value, then a random UUID, writes it with CREATE_NEW and reads the file back.
 * The final value is copied to legacy storage.
 */
package com.jetbrains.rd.platform

import com.intellij.diagnostic.rethrowControlFlowException
import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.eel.fs.EelFiles
import com.intellij.platform.eel.fs.EelOpenOption
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.util.UUID
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class RdMachineId(
  private val machineIdFile: Path,
  private val legacyStorage: RdMachineIdLegacyStorage,
) {
  companion object {
    const val FILE_NAME = ".rdMachineId"
    const val MINTED_MACHINE_ID_PROPERTY = "rd.machine.id.minted"

    private val LOG = logger<RdMachineId>()
  }

  fun getOrCreate(): String {
    readMachineIdFile()?.let { machineId ->
      mirrorToLegacyStorage(machineId)
      return machineId
    }

    // A property of "  abc " yields "abc" and wins over any legacy value; a blank property falls
    // through to the legacy storage.
    val createdMachineId = readMintedMachineId() ?: readLegacyMachineId() ?: UUID.randomUUID().toString()
    createMachineIdFile(createdMachineId)
    // Reading back instead of returning createdMachineId means that if another writer created the
    // file first, its value is used, because CREATE_NEW then fails and that failure is ignored.
    return checkNotNull(readMachineIdFile()) {
      "RD machine ID file '$machineIdFile' disappeared immediately after creation"
    }.also(::mirrorToLegacyStorage)
  }

  private fun readMintedMachineId(): String? = System.getProperty(MINTED_MACHINE_ID_PROPERTY)?.trim()?.ifEmpty { null }

  private fun readLegacyMachineId(): String? =
    try {
      legacyStorage.read()
    }
    catch (error: IOException) {
      throw IllegalStateException("Cannot read the legacy RD machine ID while '$machineIdFile' does not exist", error)
    }

  private fun readMachineIdFile(): String? =
    try {
      EelFiles.readString(machineIdFile, StandardCharsets.UTF_8).trim()
    }
    catch (_: IOException) {
      null
    }

  private fun createMachineIdFile(machineId: String) {
    requireNotNull(machineIdFile.parent) { "RD machine ID file '$machineIdFile' has no parent directory" }
    try {
      EelFiles.write(machineIdFile,
                     machineId.toByteArray(StandardCharsets.UTF_8),
                     StandardOpenOption.CREATE_NEW,
                     EelOpenOption.CREATE_PARENTS)
    }
    catch (_: IOException) {
      // Ignored: the file may already exist, it is read back by the caller
    }
  }

  private fun mirrorToLegacyStorage(machineId: String) {
    try {
      if (legacyStorage.read() != machineId) {
        legacyStorage.writeAndFlush(machineId)
      }
    }
    catch (error: Exception) {
      // Control-flow exceptions are rethrown; other exceptions are only logged, so a mirroring
      // failure does not fail getOrCreate.
      rethrowControlFlowException(error)

      LOG.warn("Cannot mirror the RD machine ID from '$machineIdFile' to legacy Java Preferences", error)
    }
  }
}
