/*
 * Turns a BackendProvisioningResult into UTF-8 JSON and publishes it at the target path in one
 * atomic move. Readers of the target see either the previous file or the complete new one.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import com.google.gson.GsonBuilder
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption

class BackendProvisioningResultWriter {
    // Writes to a temp file next to the target, then atomically moves it into place.
    fun write(resultFile: Path, result: BackendProvisioningResult) {
        val parent = resultFile.parent
            ?: throw BackendProvisioningException(
                BackendProvisioningErrorCode.INVALID_INPUT,
                "resultFile must have a parent directory",
            )
        // The temp file is created in the target's own directory so the atomic move stays within
        // one file store.
        val tempFile = Files.createTempFile(
            parent,
            ".tbe-provisioning-result-",
            ".tmp",
        )
        try {
            val payload = GsonBuilder()
                .disableHtmlEscaping()
                .create()
                .toJson(result)
                .toByteArray(Charsets.UTF_8)
            FileChannel.open(
                tempFile,
                StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING,
            ).use { channel ->
                val buffer = ByteBuffer.wrap(payload)
                // One write call may consume only part of the buffer, so this loops until nothing
                // remains.
                while (buffer.hasRemaining()) {
                    channel.write(buffer)
                }
                // Flushes content and metadata to storage before the move.
                channel.force(true)
            }
            Files.move(tempFile, resultFile, StandardCopyOption.ATOMIC_MOVE)
        } finally {
            // After a successful move the temp file is already gone and this does nothing; on
            // failure it removes the partial file.
            Files.deleteIfExists(tempFile)
        }
    }
}
