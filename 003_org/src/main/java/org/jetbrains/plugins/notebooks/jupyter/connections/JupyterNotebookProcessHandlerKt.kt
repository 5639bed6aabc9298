/*
 * Waits until a Jupyter server at a given URI answers over TCP, and also provides a size-capped
 * StringBuilder append. The waiter runs on the IO dispatcher within a five-second budget. Each
 * attempt opens a socket, sends an HTTP HEAD and reads one byte, and a failed attempt is retried
 * after 100 ms. Afterwards it only logs the failure count and the last error, and returns normally
 * either way.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import kotlin.text.Charsets
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private const val JUPYTER_SERVER_PROCESS_CHECK_ALIVE_INTERVAL_IN_MILLIS = 500L
private val LOG = Logger.getInstance(JupyterNotebookProcessHandler::class.java)
/**
 * Clears the whole buffer once adding text would pass limit, rather than trimming it. For example,
 * length 90 plus a 20-character text with limit 100 empties the buffer first. A text longer than
 * limit is still appended in full.
 */
private fun StringBuilder.append(text: String, limit : Int) {
    if (this.length + text.length > limit) {
        this.setLength(0)
    }
    this.append(text)
}

private suspend fun waitUntilServerReachable(uri: URI) {
    // We are going to retry a few times to ensure that the Jupyter server really started to accept connections.
    val timeout = 5.toDuration(DurationUnit.SECONDS)
    // This is an absolute deadline on the nanoTime clock; with 3.2 s left, a socket timeout
    // becomes 3200 ms.
    val finishPollingAt = System.nanoTime() + timeout.inWholeNanoseconds
    var fails = 0
    var lastError: IOException? = null
    withContext(Dispatchers.IO) {
        try {
            withTimeout(timeout) {
                while (true) {
                    val now = System.nanoTime()
                    if (now > finishPollingAt) break
                    val socket = Socket()
                    // soTimeout is always derived from the time left until the polling deadline.
                    socket.soTimeout = (finishPollingAt - now).toDuration(DurationUnit.NANOSECONDS).inWholeMilliseconds.toInt()
                    try {
                        socket.use {
                            with(uri) {
                                socket.connect(InetSocketAddress(host, port))
                            }
                            // Gives withTimeout a chance to cancel between the blocking socket
                            // steps.
                            yield()
                            socket.soTimeout = (finishPollingAt - now).toDuration(DurationUnit.NANOSECONDS).inWholeMilliseconds.toInt()

                            // A minimal HEAD request; any byte of the answer means the server accepts connections.
                            OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8).let {
                                it.write("HEAD / HTTP/1.1\r\nHost: ${uri.host}:${uri.port}\r\nAccept: */*\r\n\r\n")
                                it.flush()
                            }
                            yield()
                            socket.soTimeout = (finishPollingAt - now).toDuration(DurationUnit.NANOSECONDS).inWholeMilliseconds.toInt()
                            // read returns -1 at end of stream, so a connection closed without any
                            // answer counts as a failed attempt.
                            if (socket.getInputStream().read() < 0) {
                                throw IOException("The server closed the connection without any answer")
                            }
                        }
                        break
                    } catch (err: IOException) {
                        fails += 1
                        lastError = err
                        // Besides spacing out attempts, this suspension point lets the overall
                        // timeout cancel the loop.
                        delay(100)
                    }
                }
            }
        } catch (_: TimeoutCancellationException) {}
    }
    // Reached after both success and timeout; failures surface only through these logs.
    if (fails != 0) {
        LOG.debug { "Jupyter declared that it listens on ${uri.host}:${uri.port} but failed to accept $fails consequent connections" }
    }
    lastError?.let {
        LOG.warn("Jupyter server was expected to be reachable at ${uri.host}:${uri.port}, " +
                 "but the IDE didn't manage to connect in $timeout", it)
    }
}
