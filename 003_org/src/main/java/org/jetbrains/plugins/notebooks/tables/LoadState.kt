package org.jetbrains.plugins.notebooks.tables

/**
 * Loading state of one chunk of a table viewer.
 */
internal enum class LoadState {
  NOT_LOADED,
  IN_PROGRESS,
  LOADED
}
