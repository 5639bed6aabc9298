/*
 * Implements the system WebSocket calls by passing each one to a shared helper on the given
 * HttpClient. Each call gives the helper the endpoint path, JSON serializers built on clientJson
 * for its message types, the retry hook and the caller's block. The block is then handed the
 * message channels.
 */
package com.jetbrains.app.daemon.endpoints.system.client.ws

import com.jetbrains.app.daemon.endpoints.runtime.client.clientWebSocketIn
import com.jetbrains.app.daemon.endpoints.runtime.client.clientWebSocketInOut
import com.jetbrains.app.daemon.endpoints.runtime.shared.InOutSerializers
import com.jetbrains.app.daemon.endpoints.runtime.shared.InSerializers
import com.jetbrains.app.daemon.endpoints.runtime.shared.clientJson
import com.jetbrains.app.daemon.endpoints.system.shared.ws.EchoMessage
import com.jetbrains.app.daemon.endpoints.system.shared.ws.UrlHandlingMessage
import io.ktor.client.HttpClient
import io.ktor.http.encodeURLPathPart
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/**
 * onRetry is passed unchanged to both WebSocket helpers, so whoever builds this class decides what
 * happens between attempts.
 */
public class DaemonSystemWsApiImpl(
    private val httpClient: HttpClient,
    private val onRetry: suspend () -> Unit,
) : DaemonSystemWsApi {

    override suspend fun echo(
        block: suspend (input: ReceiveChannel<EchoMessage>, output: SendChannel<EchoMessage>) -> Unit,
    ) {
        // Both serializers are EchoMessage's because the echo socket carries the same message type
        // in both directions.
        httpClient.clientWebSocketInOut(
            "/system/echo",
            InOutSerializers(
                json = clientJson,
                incomingSerializer = EchoMessage.serializer(),
                outgoingSerializer = EchoMessage.serializer(),
            ),
            onRetry,
            block,
        )
    }

    override suspend fun eventsHandleUri(
        processId: Long,
        block: suspend (ReceiveChannel<UrlHandlingMessage>) -> Unit,
    ) {
        // processId is turned into text and path-encoded before it goes into the URL; for example,
        // 42 gives /system/events/handleUri/42. Only an incoming serializer is needed because this
        // stream is receive-only.
        httpClient.clientWebSocketIn(
            "/system/events/handleUri/${processId.toString().encodeURLPathPart()}",
            InSerializers(
                json = clientJson,
                incomingSerializer = UrlHandlingMessage.serializer(),
            ),
            onRetry,
            block
        )
    }
}
