// Stand-in for the IDE host: a lazy value that can be dropped and computed again.
package com.intellij.util

interface ResettableLazy<T> {
  val value: T

  fun reset()
}

fun <T> resettableLazy(initializer: () -> T): ResettableLazy<T> = object : ResettableLazy<T> {
  @Volatile private var lazy = lazy(initializer)

  override val value: T get() = lazy.value

  override fun reset() {
    lazy = lazy(initializer)
  }
}
