/*
 * Reads profiler responses from a socket stream in a loop. Each response completes the pending
 * future registered under its id, or else goes to processResponse, until the stream ends.
 */
package com.jetbrains.python.profiler

import com.google.common.util.concurrent.SettableFuture
import java.io.DataInputStream
import java.io.EOFException
import java.net.Socket

internal class ResponseReaderRunnable(private val owner: AcceptConnectionRunnable,
                                      private val reader: DataInputStream,
                                      private val socket: Socket) : Runnable {
  override fun run() {
    // Only EOFException leaves this loop; other exceptions are not caught here.
    while (true) {
      try {
        val response = readProfilerResponse(reader)
        // A response awaited by a pending request completes its future; any other one is processed directly
        val responseProcessor = owner.communication.responses[response.id] as SettableFuture<ProfilerResponse?>?
        if (responseProcessor != null) {
          responseProcessor.set(response)
        }
        else {
          processResponse(owner.communication.project, owner.communication.sdk, response, owner.communication.processHandler)
        }
      }
      catch (e: EOFException) {
        // At end of stream, the socket is closed and run returns.
        socket.close()
        return
      }
    }
  }
}
