/*
 * Runs two endpoints in one process over a pair of unlimited JSON channels: an outer server that
 * answers a greeting request, prints notifications and parks on a request that never finishes, and
 * an inner client that calls it. The two withLsp calls swap the channel order, so each side reads
 * what the other writes.
 */
package com.jetbrains.lsp.implementation

import com.jetbrains.lsp.protocol.NotificationType
import com.jetbrains.lsp.protocol.RequestType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlin.time.Duration.Companion.milliseconds

fun main(): Unit = runBlocking(Dispatchers.Default) {
    // UNLIMITED capacity means sends never suspend waiting for a reader.
    val clientToServer = Channel<JsonElement>(Channel.UNLIMITED)
    val serverToClient = Channel<JsonElement>(Channel.UNLIMITED)

    val helloRequestType = RequestType("hello", String.serializer(), String.serializer(), Unit.serializer())
    val hangRequestType = RequestType("hand", Unit.serializer(), Unit.serializer(), Unit.serializer())

    val printHelloNotification = NotificationType("printHello", String.serializer())

    withLsp(
        clientToServer,
        serverToClient,
        lspHandlers {
            request(helloRequestType) { params ->
                "Hello, $params"
            }
            notification(printHelloNotification) { params ->
                println("server: $params")
            }
            request(hangRequestType) {
                try {
                    awaitCancellation()
                } catch (e: CancellationException) {
                    println("cancelled by client")
                    // Rethrowing lets the handler end as cancelled instead of returning Unit
                    // normally.
                    throw e
                }
            }
        }
    ) { client ->
        withLsp(
            serverToClient,
            clientToServer,
            lspHandlers {
                notification(printHelloNotification) { params ->
                    println("client: $params")
                }
            }
        ) { server ->
            println(server.request(helloRequestType, "World"))
            server.notify(printHelloNotification, "Hello World")
            server.notify(printHelloNotification, "Hello World")
            val job = launch {
                server.request(hangRequestType, Unit)
            }
            // Gives the hanging request time to reach the server before it is cancelled.
            delay(100.milliseconds)
            job.cancel()
            println("request cancelled")
            // Leaves time for any cancellation handling to print before the blocks exit.
            delay(100.milliseconds)
            println("quitting")
        }
    }
}
