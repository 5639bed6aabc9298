/*
 * Pairs a file to publish with its token and public flag.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.vfs.VirtualFile

open class DatalorePublishingContext(private val myFile: VirtualFile,
                                     val token: String,
                                     val public: Boolean) {
  val filename: String get() = myFile.name
  /**
   * Reads the file again on every access.
   */
  val content: ByteArray get() = myFile.contentsToByteArray()
}
