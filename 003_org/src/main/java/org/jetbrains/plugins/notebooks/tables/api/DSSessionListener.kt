package org.jetbrains.plugins.notebooks.tables.api

/**
 * Told when the session behind a table moves to another frame or stops.
 */
interface DSSessionListener {
  fun frameChanged()

  fun sessionStopped()
}
