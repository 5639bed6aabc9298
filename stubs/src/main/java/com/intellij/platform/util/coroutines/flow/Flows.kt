// Stand-in for the IDE host: the platform's flow operators (com.intellij.platform.util.coroutines.flow)
package com.intellij.platform.util.coroutines.flow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.transform
import kotlin.time.Duration

/** Emits the first value at once, then at most one value per [delay]: the latest of those that came meanwhile. */
fun <T> Flow<T>.throttleLatest(delay: Duration): Flow<T> = conflate().transform {
  emit(it)
  delay(delay)
}
