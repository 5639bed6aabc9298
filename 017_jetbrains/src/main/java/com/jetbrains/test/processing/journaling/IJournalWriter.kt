/*
 * Single sink method accepting any JournalEntryData subclass for journaling.
 */
package com.jetbrains.test.processing.journaling

public interface IJournalWriter {
  public fun write(data: JournalEntryData)
}
