package com.jetbrains.gateway.ssh.deploy.impl

import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/**
 * Copies [input] to [output] until [input] ends, calling [onChunk] after each chunk; [input] is closed at the end.
 */
internal suspend fun copyStreamAsync(input: InputStream, output: OutputStream, onChunk: (Int) -> Unit) {
  withContext(Dispatchers.IO) {
    input.use {
      val buffer = ByteArray(64 * 1024)
      while (true) {
        coroutineContext.ensureActive()
        val read = input.read(buffer)
        if (read < 0) break
        output.write(buffer, 0, read)
        onChunk(read)
      }
      output.flush()
    }
  }
}

/**
 * Copies this stream to [output] and closes both (so the reading side sees the end), reporting the bytes moved.
 */
internal suspend fun InputStream.copyStreamAsync(output: OutputStream, progressCallback: TransferProgressTracker?) {
  var transferred = 0L
  output.use {
    copyStreamAsync(this, output) { read ->
      transferred += read
      progressCallback?.updateProgress(transferred)
    }
  }
}
