/*
 * Caches a value computed from a file and decides when to compute it again. Under a lock,
 * getContent keeps the cached value while the file's last-modified time stays the same. When that
 * time cannot be read, a deadline set validityPeriodInNanos after caching decides instead. The
 * Resolver is called with the path only when a new value is needed.
 */
package com.jetbrains.plugins.vagrant.state

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime
import java.util.concurrent.TimeUnit

class FileCacheWithValidityPeriodFallback<out T : Any>(val path: Path, val validityPeriodInNanos: Long) {

  private val contentLock = Any()
  private var content: CachedContent? = null

  constructor(path: Path, validityPeriod: Long, timeUnit: TimeUnit) : this(path, timeUnit.toNanos(validityPeriod))

  @Throws(IOException::class)
  fun getContent(resolver: Resolver<out @UnsafeVariance T>): T = getContentImpl(resolver)

  @Throws(IOException::class)
  private fun getContentImpl(resolver: Resolver<out T>): T {
    synchronized(contentLock) {
      var currentContent = content
      // Resolves again when nothing is cached yet or the stored stamp or deadline is stale, then
      // saves the value with a fresh stamp and deadline.
      if (currentContent == null || currentContent.isInvalidationRequired(getLastModifiedTime())) {
        val updatedValue: T = resolver.resolve(path)
        content = CachedContent(updatedValue, getLastModifiedTime())
        return updatedValue
      }
      else {
        // A hit with a readable stamp moves the deadline forward. An entry cached without a stamp
        // keeps its first deadline.
        if (currentContent.hasLastModifiedTime()) {
          content = currentContent.updateExpiryTime()
        }
        return currentContent.value
      }
    }
  }

  private fun getLastModifiedTime(): FileTime? {
    return try {
      Files.getLastModifiedTime(path)
    }
    catch (e: IOException) {
      // A missing or unreadable file gives null, which makes invalidation depend on the deadline
      // alone.
      null
    }
  }

  private inner class CachedContent(val value: T, val lastModifiedTime: FileTime? = null,
                                    val expiryTimeInNanos: Long = System.nanoTime() + validityPeriodInNanos) {
    fun updateExpiryTime() = CachedContent(value, lastModifiedTime)

    fun hasLastModifiedTime(): Boolean = lastModifiedTime != null

    /**
     * Example: cached stamp T1 and current stamp T2 gives invalidation at once. A current stamp of
     * null invalidates only once nanoTime passes the deadline.
     */
    fun isInvalidationRequired(currentLastModifiedTime: FileTime?): Boolean {
      return currentLastModifiedTime != null && currentLastModifiedTime != lastModifiedTime ||
             currentLastModifiedTime == null && System.nanoTime() > expiryTimeInNanos
    }
  }

}
