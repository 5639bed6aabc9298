// Stand-in for the IDE host: background work bound to an rd lifetime.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/** Starts [action] on the IO dispatcher; it is cancelled when the lifetime ends. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T> Lifetime.startIOBackgroundAsync(action: suspend CoroutineScope.() -> T): Deferred<T> {
  val deferred = GlobalScope.async(Dispatchers.IO, block = action)
  onTermination { deferred.cancel() }
  return deferred
}
