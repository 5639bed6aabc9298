// Stand-in for the IDE host: stream and buffer helpers.
package com.intellij.util.io

import java.io.Reader
import java.nio.ByteBuffer

fun ByteBuffer.toByteArray(): ByteArray {
  val bytes = ByteArray(remaining())
  duplicate().get(bytes)
  return bytes
}

fun Reader.readCharSequence(length: Int): CharSequence {
  val chars = CharArray(length)
  var count = 0
  while (count < length) {
    val read = read(chars, count, length - count)
    if (read < 0) break
    count += read
  }
  return String(chars, 0, count)
}

/** Runs the task; closes this when the task throws, and hands the failure on. */
inline fun <T> AutoCloseable.runClosingOnFailure(task: () -> T): T {
  try {
    return task()
  }
  catch (e: Throwable) {
    try {
      close()
    }
    catch (closing: Throwable) {
      e.addSuppressed(closing)
    }
    throw e
  }
}

/** Opens the file for writing (created or truncated). */
fun java.nio.file.Path.outputStream(): java.io.OutputStream = java.nio.file.Files.newOutputStream(this)

fun java.nio.file.Path.createDirectories(): java.nio.file.Path = java.nio.file.Files.createDirectories(this)

/** Deletes this file; with recursively, a directory with all it holds. */
fun java.nio.file.Path.delete(recursively: Boolean = true) {
  if (recursively && java.nio.file.Files.isDirectory(this)) toFile().deleteRecursively() else java.nio.file.Files.deleteIfExists(this)
}

fun java.nio.file.Path.isDirectory(): Boolean = java.nio.file.Files.isDirectory(this)
