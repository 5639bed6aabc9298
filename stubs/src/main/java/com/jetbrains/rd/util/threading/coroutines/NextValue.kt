// Stand-in for the rd library (com.jetbrains.rd.util.threading.coroutines): waiting on a reactive source from a coroutine
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.ISource
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Suspends until the source gives true (a property gives its current value first). */
suspend fun ISource<Boolean>.nextTrueValue(): Boolean {
  val lifetime = LifetimeDefinition()
  try {
    return suspendCancellableCoroutine { continuation ->
      advise(lifetime) { value -> if (value && continuation.isActive) continuation.resume(true) }
    }
  }
  finally {
    lifetime.terminate()
  }
}

/** The next value of the source that [condition] accepts, while [lifetime] lives (a property gives its current value first). */
fun <T> ISource<T>.nextValueAsync(lifetime: com.jetbrains.rd.util.lifetime.Lifetime, condition: (T) -> Boolean = { true }): kotlinx.coroutines.Deferred<T> {
  val result = kotlinx.coroutines.CompletableDeferred<T>()
  val adviseLifetime = lifetime.createNested()
  result.invokeOnCompletion { adviseLifetime.terminate() }
  adviseLifetime.onTermination { result.cancel() }
  advise(adviseLifetime) { value -> if (!result.isCompleted && condition(value)) result.complete(value) }
  return result
}
