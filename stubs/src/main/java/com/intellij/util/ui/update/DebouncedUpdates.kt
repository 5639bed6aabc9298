// Stand-in for the IDE host: events queued in a scope and handled together once none has come for a while.
package com.intellij.util.ui.update

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration

class DebouncedUpdates<T> private constructor(
  private val scope: CoroutineScope,
  private val quiet: Duration,
  private val context: CoroutineContext,
  private val handler: suspend (List<T>) -> Unit,
) {
  private val pending = ArrayList<T>()
  private var generation = 0L

  /** Queues [event]; the batch runs once [quiet] passes with no newer event. */
  fun queue(event: T) {
    val queued = synchronized(pending) {
      pending.add(event)
      ++generation
    }
    scope.launch {
      delay(quiet)
      val batch = synchronized(pending) {
        if (queued != generation || pending.isEmpty()) return@launch
        pending.toList().also { pending.clear() }
      }
      withContext(context) { handler(batch) }
    }
  }

  class Builder<T>(private val scope: CoroutineScope, private val quiet: Duration, private val context: CoroutineContext) {
    fun withContext(context: CoroutineContext): Builder<T> = Builder(scope, quiet, context)

    fun runBatched(handler: suspend (List<T>) -> Unit): DebouncedUpdates<T> = DebouncedUpdates(scope, quiet, context, handler)
  }

  companion object {
    fun <T> forScope(scope: CoroutineScope, name: String, quiet: Duration): Builder<T> = Builder(scope, quiet, Dispatchers.Default)
  }
}
