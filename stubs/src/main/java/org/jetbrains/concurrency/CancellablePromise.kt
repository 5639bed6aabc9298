// Stand-in for the IDE host: a promise that can be cancelled, over a future; and awaiting a promise from a coroutine.
package org.jetbrains.concurrency

import com.intellij.util.Consumer
import com.intellij.util.Function
import kotlin.coroutines.suspendCoroutine
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

interface CancellablePromise<T> : Promise<T>, Future<T>

/** A cancellable promise settled when its future completes. */
class FutureCancellablePromise<T>(private val future: CompletableFuture<T>) : CancellablePromise<T>, Future<T> by future {
  override val state: Promise.State
    get() = when {
      !future.isDone -> Promise.State.PENDING
      future.isCompletedExceptionally -> Promise.State.REJECTED
      else -> Promise.State.FULFILLED
    }

  override fun <SUB_RESULT> then(done: Function<in T, out SUB_RESULT?>): Promise<SUB_RESULT> {
    val next = AsyncPromise<SUB_RESULT>()
    future.whenComplete { value, error -> if (error == null) next.setResult(done.`fun`(value)) else next.setError(error.toString()) }
    return next
  }

  override fun rejected(rejected: Consumer<Throwable>): Promise<T> {
    future.whenComplete { _, error -> if (error != null) rejected.consume(error) }
    return this
  }
}

@Suppress("UNCHECKED_CAST")
suspend fun <T> Promise<T>.await(): T = suspendCoroutine { continuation ->
  then(Function<T, Any?> { value -> continuation.resume(value); null })
  rejected(Consumer { error -> continuation.resumeWithException(error) })
}
