// Stand-in for the rd protocol library (rd-framework): the answer of a call, set later
package com.jetbrains.rd.framework

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException

class RdTask<T> {
    private val result = CompletableFuture<T>()

    fun set(value: T) { result.complete(value) }

    fun setFailure(error: Throwable) { result.completeExceptionally(error) }

    /** Waits for the answer; a failure is thrown. */
    fun await(): T = try { result.get() } catch (e: ExecutionException) { throw e.cause ?: e }
}
