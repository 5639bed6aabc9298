// Stand-in for the rd library (rd-core): a coroutine started on a lifetime, cancelled when the lifetime ends
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun Lifetime.launch(action: suspend CoroutineScope.() -> Unit): Job {
  val job = GlobalScope.launch(block = action)
  onTermination { job.cancel() }
  return job
}

/** The same, in [context]. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun Lifetime.launch(context: kotlin.coroutines.CoroutineContext, action: suspend CoroutineScope.() -> Unit): Job {
  val job = GlobalScope.launch(context, block = action)
  onTermination { job.cancel() }
  return job
}
