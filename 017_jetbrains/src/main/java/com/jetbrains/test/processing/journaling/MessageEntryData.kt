/*
 * A journal entry holding only a text message, printed as is.
 */
package com.jetbrains.test.processing.journaling

public class MessageEntryData(public val message: String) : JournalEntryData() {
  override fun toString(): String = message
}
