package org.jetbrains.plugins.notebooks.core.api.psi

/**
 * The kind of a notebook cell as the lexer tracks it; the ordinal is the lexer state that carries it.
 */
interface NotebookCellType {
  val ordinal: Int
}
