// Stand-in for the IDE host: the settled promises, by the name Java callers use.
package org.jetbrains.concurrency

object Promises {
  @JvmStatic
  fun <T> resolvedPromise(): Promise<T> = resolvedPromise(null)
}
