/*
 * Wraps a JFlex lexer so that the state it reports is the current notebook cell type, not the
 * scanner's own state. Subclasses rebuild the cell type from a restart state and update it before
 * each token step.
 */
package org.jetbrains.plugins.notebooks.core.impl.lexer

import com.intellij.lexer.FlexAdapter
import com.intellij.lexer.FlexLexer
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCellType

/**
 * This [FlexAdapter] subclass tracks the notebook cell language type
 * and reports it as the lexer state.
 */
abstract class NotebookCellTypeAwareLexer(
  baseLexer: FlexLexer,
  undefinedValue: NotebookCellType
) : FlexAdapter(baseLexer) {

  var currentCellType = undefinedValue
    protected set

  abstract fun getInitialValue(initialState: Int): NotebookCellType

  abstract fun updateCellType()

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    currentCellType = getInitialValue(initialState)
    // The scanner always restarts at state 0, and the caller's initialState is used only to
    // restore the cell type.
    super.start(buffer, startOffset, endOffset, 0)
  }

  /**
   * Reporting the ordinal lets a later restart pass it back into getInitialValue.
   */
  override fun getState(): Int = currentCellType.ordinal

  override fun advance() {
    updateCellType()
    super.advance()
  }
}
