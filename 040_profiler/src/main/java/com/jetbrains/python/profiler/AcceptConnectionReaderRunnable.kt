/*
 * Reads profiler responses from one socket on its own thread until the stream ends. Each response
 * goes to the waiting processor registered under its id, or else to general response handling.
 */
package com.jetbrains.python.profiler

import java.io.DataInputStream
import java.io.EOFException
import java.net.Socket

internal class AcceptConnectionReaderRunnable(private val owner: AcceptConnectionRunnable,
                                              private val reader: DataInputStream,
                                              private val socket: Socket) : Runnable {
  override fun run() {
    while (true) {
      try {
        val response = readProfilerResponse(reader)

        // When no processor is registered under this id, the response is treated as unsolicited.
        val responseProcessor = owner.communication.responses[response.id]
        when {
          responseProcessor != null -> responseProcessor.set(response)
          else -> processResponse(owner.communication.project, owner.communication.sdk, response, owner.communication.processHandler)
        }
      }
      catch (e: EOFException) {
        // The other side closed the connection
        socket.close()
        // Ending the loop here also ends the reader thread.
        return
      }
    }
  }
}
