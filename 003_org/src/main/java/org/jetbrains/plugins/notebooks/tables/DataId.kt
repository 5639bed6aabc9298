package org.jetbrains.plugins.notebooks.tables

import java.util.concurrent.atomic.AtomicLong

/**
 * Identity of one shown table: each DataId() is a new key of the table's data, history and tab.
 */
class DataId {
  private val number = counter.incrementAndGet()

  override fun toString(): String = "DataId($number)"

  private companion object {
    val counter = AtomicLong()
  }
}
