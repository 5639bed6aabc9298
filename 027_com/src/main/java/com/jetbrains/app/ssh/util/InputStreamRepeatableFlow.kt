package com.jetbrains.app.ssh.util

import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Reads [input] to its end in [scope] and keeps what was read, so every collector of [byteArrayFlow] or [flow]
 * gets the whole output from its start; a collection ends when the stream has ended (or failed).
 */
class InputStreamRepeatableFlow(scope: CoroutineScope, name: String, input: InputStream) {
  private class Read(val chunks: List<ByteArray>, val ended: Boolean)

  private val read = MutableStateFlow(Read(emptyList(), false))

  init {
    scope.launch(Dispatchers.IO + CoroutineName(name)) {
      val buffer = ByteArray(8192)
      try {
        while (true) {
          val n = input.read(buffer)
          if (n < 0) break
          val chunk = buffer.copyOf(n)
          read.update { Read(it.chunks + chunk, false) }
        }
      }
      catch (_: IOException) {
      }
      finally {
        read.update { Read(it.chunks, true) }
      }
    }
  }

  val byteArrayFlow: Flow<ByteArray>
    get() = flow {
      var emitted = 0
      read.transformWhile { state ->
        for (i in emitted until state.chunks.size) emit(state.chunks[i])
        emitted = state.chunks.size
        !state.ended
      }.collect { emit(it) }
    }

  val flow: Flow<String>
    get() = byteArrayFlow.map { it.decodeToString() }
}
