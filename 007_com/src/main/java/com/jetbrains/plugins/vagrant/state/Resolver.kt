package com.jetbrains.plugins.vagrant.state

import java.io.IOException
import java.nio.file.Path

/**
 * Reads the value that [FileCacheWithValidityPeriodFallback] keeps for its file.
 */
fun interface Resolver<T> {
  @Throws(IOException::class)
  fun resolve(path: Path): T
}
