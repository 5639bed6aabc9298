package org.jetbrains.plugins.notebooks.tables.editor

/**
 * The tab name of a table opened from an output that names no variable or execution count.
 */
const val DEFAULT_EDITOR_TAB_NAME: String = "Out"
