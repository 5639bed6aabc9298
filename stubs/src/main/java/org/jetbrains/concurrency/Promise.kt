// Stand-in for the IDE host: a result that comes later (settled at once here).
package org.jetbrains.concurrency

import com.intellij.util.Consumer
import com.intellij.util.Function

interface Promise<out T> {
  enum class State { PENDING, FULFILLED, REJECTED }

  val state: State

  fun <SUB_RESULT> then(done: Function<in T, out SUB_RESULT?>): Promise<SUB_RESULT>

  fun rejected(rejected: Consumer<Throwable>): Promise<T>

  /** The result once settled within the time (milliseconds); null when it is not. */
  fun blockingGet(timeout: Int): T? = null

  /** The handler gets the result, or null when the promise is rejected. */
  fun onProcessed(handler: Consumer<in T?>): Promise<T> {
    then(Function<T, Any?> { value -> handler.consume(value); null })
    rejected(Consumer { handler.consume(null) })
    return this
  }

  fun onSuccess(handler: Consumer<in T>): Promise<T> {
    then(Function<T, Any?> { value -> handler.consume(value); null })
    return this
  }
}

interface AsyncFunction<PARAM, RESULT> : Function<PARAM, Promise<RESULT>>

val Promise<*>.isRejected: Boolean
  get() = state == Promise.State.REJECTED

fun <T> resolvedPromise(result: T?): Promise<T> = SettledPromise(result, null)

fun <T> rejectedPromise(error: String): Promise<T> = SettledPromise(null, Throwable(error))

@JvmName("rejectedPromiseOf")
fun <T> String.rejectedPromise(): Promise<T> = rejectedPromise(this)

private class SettledPromise<T>(private val result: T?, private val error: Throwable?) : Promise<T> {
  override val state: Promise.State
    get() = if (error == null) Promise.State.FULFILLED else Promise.State.REJECTED

  @Suppress("UNCHECKED_CAST")
  override fun <SUB_RESULT> then(done: Function<in T, out SUB_RESULT?>): Promise<SUB_RESULT> =
    if (error == null) SettledPromise(done.`fun`(result as T), null) else SettledPromise(null, error)

  override fun rejected(rejected: Consumer<Throwable>): Promise<T> {
    if (error != null) rejected.consume(error)
    return this
  }

  override fun blockingGet(timeout: Int): T? = result
}

/** A promise settled later, by setResult or setError. */
class AsyncPromise<T> : Promise<T> {
  /**
   * This stub's AsyncPromise does not override blockingGet, so it gives null at once even after
   * setResult, where the IDE's AsyncPromise waits up to the timeout for the result.
   */
  private var result: T? = null
  private var error: Throwable? = null
  @Volatile override var state: Promise.State = Promise.State.PENDING
    private set
  private val listeners = ArrayList<() -> Unit>()

  fun setResult(value: T?) = settle(value, null)

  fun setError(message: String) = settle(null, Throwable(message))

  @Synchronized
  private fun settle(value: T?, failure: Throwable?) {
    if (state != Promise.State.PENDING) return
    result = value
    error = failure
    state = if (failure == null) Promise.State.FULFILLED else Promise.State.REJECTED
    listeners.forEach { it() }
    listeners.clear()
  }

  @Synchronized
  private fun onSettled(listener: () -> Unit) {
    if (state == Promise.State.PENDING) listeners.add(listener) else listener()
  }

  @Suppress("UNCHECKED_CAST")
  override fun <SUB_RESULT> then(done: Function<in T, out SUB_RESULT?>): Promise<SUB_RESULT> {
    val next = AsyncPromise<SUB_RESULT>()
    onSettled { if (error == null) next.setResult(done.`fun`(result as T)) else next.settle(null, error) }
    return next
  }

  override fun rejected(rejected: Consumer<Throwable>): Promise<T> {
    onSettled { error?.let { rejected.consume(it) } }
    return this
  }
}

/** A promise settled when the future completes. */
fun <T> java.util.concurrent.CompletableFuture<T>.asPromise(): Promise<T> {
  val promise = AsyncPromise<T>()
  whenComplete { value, error -> if (error == null) promise.setResult(value) else promise.setError(error.toString()) }
  return promise
}
