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

/**
 * If the [Continuation] is already cancelled, `Continuation<T>.resume(value: T)` throws [IllegalStateException]
 * (planned non-fatal exception), so `Continuation<T>.resume(value: T)` sometimes causes a flaky exception.
 *
 * This method pretends to fix this exception.
 * If a coroutine's corresponding [Continuation] is already cancelled, this method doesn't throw the exception.
 * The continuation would remain dangled.
 *
 * @return `true` if the result was properly delivered.
 */
fun <T: Any> Continuation<T>.tryResumeWith(result: Result<T>): Boolean {
  // Only IllegalStateException is turned into false; any other exception from resumeWith still
  // propagates to the caller.
  return try {
    resumeWith(result)
    true
  } catch (ignored: IllegalStateException) {
    false
  }
}


/**
 * Wrapper that does `runBlocking { send() }`
 */
fun SendChannel<ByteArray>.asBufferedOutputStream(context: CoroutineContext = Dispatchers.IO, size: Int = DEFAULT_BUFFER_SIZE): BufferedOutputStream {
  return BufferedOutputStream(object : OutputStream() {
    private fun unsupportedWrite(b: Int): Nothing = throw UnsupportedOperationException("${javaClass.simpleName} doesn't support write(int)")

    // BufferedOutputStream buffers single bytes itself and hands them over only as arrays, so this
    // path is never reached through it.
    override fun write(i: Int) = unsupportedWrite(i)

    override fun write(b: ByteArray, off: Int, len: Int) = runBlocking(context) {
      try {
        // The range is copied because BufferedOutputStream reuses its internal buffer after write
        // returns, so a queued receiver would otherwise see overwritten bytes.
        send(b.copyOfRange(off, off + len))
      }
      catch (e: CancellationException) {
        // Cancellation is rethrown as IOException so stream users get the failure type the
        // OutputStream contract expects.
        throw IOException(e.message, e.cause ?: e)
      }
    }

    override fun close() {
      runBlocking(context) {
        try {
          close(null)
        }
        catch (ignored: ClosedSendChannelException) {
        }
        catch (err: Throwable) {
          throw IOException(err.message, err)
        }
      }
    }
  }, size)
}
