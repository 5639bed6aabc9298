/*
 * Accepts one connection on the shared server socket and publishes its output stream as the writer
 * for requests. It then starts a separate reader thread, so this one returns at once.
 */
package com.jetbrains.python.profiler

import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.Socket

internal class AcceptConnectionRunnable(val communication: ProfilerCommunication) : Runnable {
  override fun run() {
    val socket = communication.serverSocket.accept()
    communication.writer = DataOutputStream(socket.getOutputStream())
    val reader = DataInputStream(socket.getInputStream())

    Thread(AcceptConnectionReaderRunnable(this, reader, socket)).start()
  }
}
