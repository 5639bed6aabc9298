/*
 * Merges each run of consecutive tokens in tokenSet from a cell-type-aware lexer into one token.
 * The merged token's type is looked up from the cell type in force once the run ends.
 */
package org.jetbrains.plugins.notebooks.core.impl.lexer

import com.intellij.lexer.Lexer
import com.intellij.lexer.MergeFunction
import com.intellij.lexer.MergingLexerAdapter
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCellType

abstract class NotebookTemplateLexer(
  cellTypeAwareLexer: NotebookCellTypeAwareLexer,
  private val tokenSet: TokenSet
) : MergingLexerAdapter(cellTypeAwareLexer, tokenSet) {

  abstract val defaultIElementType: IElementType
  abstract val cellTypeToIElementMapping: Map<NotebookCellType, IElementType>

  private inner class MyMergeFunction : MergeFunction {
    override fun merge(type: IElementType, originalLexer: Lexer): IElementType {
      // Tokens outside the set pass through unmerged.
      if (!tokenSet.contains(type)) return type
      while (tokenSet.contains(originalLexer.tokenType)) {
        originalLexer.advance()
      }
      if (originalLexer is NotebookCellTypeAwareLexer)
        // After the loop, currentCellType reflects the state past the whole run. Cell types absent
        // from the mapping fall back to defaultIElementType.
        return cellTypeToIElementMapping.getOrDefault(originalLexer.currentCellType, defaultIElementType)
      return defaultIElementType
    }
  }

  /**
   * Each call builds a fresh function, and it reads the abstract mapping only while merging.
   */
  override fun getMergeFunction(): MergeFunction = MyMergeFunction()
}
