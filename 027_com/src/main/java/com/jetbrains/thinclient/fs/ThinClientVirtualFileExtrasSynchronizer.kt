/*
 * Receives extra per-file data pushed over the VirtualFilesExtrasModel and hands it to the
 * VirtualFileCustomDataConsumer extension whose id matches. For each event it resolves the
 * thin-client file from the event's file id and finds the consumer by extension id. It then
 * decodes the JSON payload with the consumer's declared data type and passes the value along with
 * the session's project. Events are handled only while the given lifetime is alive.
 */
package com.jetbrains.thinclient.fs

import com.intellij.diagnostic.rethrowControlFlowException
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.adviseSuspendPreserveClientId
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileCustomDataConsumer
import com.jetbrains.codeWithMe.model.VirtualFilesExtrasModel
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

internal class ThinClientVirtualFileExtrasSynchronizer : SolutionExtListener<VirtualFilesExtrasModel> {
    companion object {
        val LOG: Logger = logger<ThinClientVirtualFileExtrasSynchronizer>()
    }

    override fun extensionCreated(
        lifetime: Lifetime,
        session: ClientProjectSession,
        model: VirtualFilesExtrasModel
    ) {
        LOG.trace("extensionCreated called: start receive events")
        model.sendExtraData.adviseSuspendPreserveClientId(lifetime) { data ->
            val virtualFile: VirtualFile = ThinClientVirtualFileManager.getInstance().getVirtualFile(data.fileId)
            val byKey = VirtualFileCustomDataConsumer.EP_NAME.getByKey(
                data.extensionId,
                VirtualFileCustomDataConsumer::class.java
            ) { it.id }
            // An event with an unknown extension id is dropped with only a trace message, not an
            // error.
            if (byKey == null) {
                if (LOG.isTraceEnabled) {
                    LOG.trace("there is no any extra data consumer with id=${data.extensionId}")
                }
                return@adviseSuspendPreserveClientId
            }
            try {
                // A null decoding result is turned into an exception, so it takes the same logging
                // path as a parse failure.
                val value = Json.decodeFromString(serializer(byKey.dataType), data.payload)
                    ?: error("decoding result is null")
                byKey.consumeValueAny(session.project, virtualFile, value)
            } catch (e: Exception) {
                // Control-flow exceptions such as cancellation are rethrown first; any other
                // failure is logged, and later events are still processed.
                e.rethrowControlFlowException()
                LOG.error("id=${data.extensionId} dataType=${byKey.dataType} rdFileId=${data.fileId}", e)
            }
        }
    }
}
