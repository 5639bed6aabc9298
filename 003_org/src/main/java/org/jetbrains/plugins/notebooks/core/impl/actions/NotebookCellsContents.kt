package org.jetbrains.plugins.notebooks.core.impl.actions

/**
 * The text of cells taken from a notebook (copied or cut), markers included, as it is inserted again.
 */
class NotebookCellsContents(val rawText: String)
