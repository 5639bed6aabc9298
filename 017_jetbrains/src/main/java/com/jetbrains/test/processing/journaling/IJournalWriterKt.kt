/*
 * Extension that wraps a plain string in MessageEntryData before writing it.
 */
@file:JvmName("IJournalWriterKt")

package com.jetbrains.test.processing.journaling

public fun IJournalWriter.writeMessage(message: String) {
  this.write(MessageEntryData(message))
}
