package org.jetbrains.plugins.notebooks.core.impl.lexer

import com.intellij.lexer.FlexAdapter
import com.intellij.lexer.FlexLexer
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCellType

/**
 * A lexer adapter that remembers the type of the notebook cell it has encountered in the past lines.
 */
abstract class NotebookCellTypeAwareLexer(
  baseLexer: FlexLexer,
  undefinedValue: NotebookCellType
) : FlexAdapter(baseLexer) {
  var currentCellType = undefinedValue
    protected set

  abstract fun getInitialValue(initialState: Int): NotebookCellType

  /** Update [currentCellType] there. */
  abstract fun updateCellType()

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    currentCellType = getInitialValue(initialState)

    // The state is kept in the cell type, so the base lexer always starts from state `0`.
    super.start(buffer, startOffset, endOffset, 0)
  }

  /**
   * The state reported to the platform is the cell type's ordinal. getInitialValue must turn that
   * ordinal back into the same cell type when lexing restarts.
   */
  override fun getState(): Int {
    return currentCellType.ordinal
  }

  override fun advance() {
    // This runs before the base lexer moves on, so updateCellType still sees the token being left.
    updateCellType()

    super.advance()
  }
}
