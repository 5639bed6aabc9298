package org.jetbrains.plugins.notebooks.jupyter.actions

/** Where a new cell goes relative to the cell it is inserted at. */
enum class InsertionDestination {
  ABOVE,
  BELOW
}
