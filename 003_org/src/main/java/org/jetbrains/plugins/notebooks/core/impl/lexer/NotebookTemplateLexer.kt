/*
 * Wraps a NotebookCellTypeAwareLexer so that each run of consecutive tokens from tokenSet becomes
 * one token, whose type is looked up from the wrapped lexer's current cell type. Subclasses supply
 * that mapping and a fallback type.
 */
package org.jetbrains.plugins.notebooks.core.impl.lexer

import com.intellij.lexer.Lexer
import com.intellij.lexer.MergeFunction
import com.intellij.lexer.MergingLexerAdapter
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCellType

/**
 * A class that merges tokens on the same cell line into the new IElementType
 */
abstract class NotebookTemplateLexer(cellTypeAwareLexer: NotebookCellTypeAwareLexer, private val tokenSet: TokenSet)
  : MergingLexerAdapter(cellTypeAwareLexer, tokenSet) {

  override fun getMergeFunction(): MergeFunction {
    return MyMergeFunction()
  }

  abstract fun getDefaultIElementType(): IElementType

  abstract fun getCellTypeToIElementMapping(): Map<NotebookCellType, IElementType>

  private inner class MyMergeFunction : MergeFunction {
    override fun merge(type: IElementType, originalLexer: Lexer): IElementType {
      if (!tokenSet.contains(type)) {
        return type
      }
      while (tokenSet.contains(originalLexer.tokenType)) {
        originalLexer.advance()
      }
      // The cell type is read only after the loop has moved past the whole run. A cell type
      // missing from the mapping, or a lexer of another kind, yields the default type.
      return when (originalLexer) {
        is NotebookCellTypeAwareLexer -> getCellTypeToIElementMapping().getOrDefault(originalLexer.currentCellType, getDefaultIElementType())
        else -> getDefaultIElementType()
      }
    }
  }
}
