package com.jetbrains.test.processing.journaling

import com.jetbrains.time.toFormattedString

import java.time.Duration

public open class JournalEntry(private val timestamp: Duration, public val data: JournalEntryData) {
  /**
   * Formatted once at construction, so toString reuses the same string.
   */
  private val formattedTime = timestamp.toFormattedString()

  // -1 marks an id that has not been assigned yet; it can be set only once
  @Volatile
  public var id: Long = -1L
    get() {
      check(field != -1L) { "$this: id is not initialized" }
      return field
    }
    set(value) {
      // Passing the unset marker throws IllegalArgumentException.
      require(value != -1L) { "$this: can't set id to -1" }
      // A second assignment throws IllegalStateException, even with an equal value.
      check(field == -1L) { "$this: can't set id to $value: it has already been set to $field" }
      field = value
    }

  override fun toString(): String {
    return "[Journal Entry] = [$formattedTime][$data]"
  }
}
