/*
 * Bridges coroutine primitives to blocking Java code. A continuation can be resumed without
 * failing when it has already been resumed, and a byte-array send channel can be exposed as a
 * buffered OutputStream whose writes and close block on the given context.
 */
package org.jetbrains.plugins.notebooks.jupyter

import java.io.BufferedOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel

internal fun <T> Continuation<T>.tryResumeWith(result: Result<T>): Boolean =
  try {
    // A continuation that was already resumed throws IllegalStateException here, and that case is
    // reported as false.
    this.resumeWith(result)
    true
  }
  catch (ignored: IllegalStateException) {
    false
  }

internal fun SendChannel<ByteArray>.asBufferedOutputStream(context: CoroutineContext = Dispatchers.IO, size: Int = DEFAULT_BUFFER_SIZE): BufferedOutputStream  =
  BufferedOutputStream(object : OutputStream() {
    override fun write(b: Int) {
      // BufferedOutputStream forwards only byte ranges, so this overload is not reached through
      // the buffer.
      throw UnsupportedOperationException("${this::class.java.simpleName} doesn't support write(int)")
    }

    override fun write(b: ByteArray, off: Int, len: Int): Unit = runBlocking(context) {
      val channel = this@asBufferedOutputStream
      try {
        // The range is copied because the buffer is reused after write returns; for example, off 4
        // and len 3 sends bytes 4 to 6.
        channel.send(b.copyOfRange(off, off + len))
      } catch (err: CancellationException) {
        // Cancellation surfaces to Java callers as an IOException.
        throw IOException(err.message, err.cause ?: err)
      }
    }

    override fun close() {
      runBlocking(context) {
        val channel = this@asBufferedOutputStream
        try {
          channel.close(null)
        } catch (ignored: ClosedSendChannelException) {
          Unit // Already closed
        } catch (err: Throwable) {
          throw IOException(err.message, err)
        }
      }
    }
  }, size)
