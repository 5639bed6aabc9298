/*
 * Lexes a notebook template by passing JUPYTER_TOKEN_SET and a cell-type-aware inner lexer to the
 * shared notebook lexer. Each cell type is turned into the element type that marks its source
 * region.
 */
package org.jetbrains.plugins.notebooks.jupyter.lexer

import com.intellij.psi.tree.IElementType
import com.intellij.util.SmartFMap
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCellType
import org.jetbrains.plugins.notebooks.core.impl.lexer.NotebookTemplateLexer
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

class JupyterTemplateLexer : NotebookTemplateLexer(JupyterCellTypeAwareLexer(), JUPYTER_TOKEN_SET) {
  override val defaultIElementType: IElementType = JupyterTypes.RAW_SOURCE

  /**
   * CODE and CODE_OR_MAGIC both map to CODE_SOURCE. MAGIC maps to RAW_SOURCE, the same element
   * type as the default.
   */
  override val cellTypeToIElementMapping: Map<NotebookCellType, IElementType> = SmartFMap.emptyMap<NotebookCellType, IElementType>().plusAll(
    mapOf(
      JupyterCellType.MARKDOWN to JupyterTypes.MARKDOWN_SOURCE,
      JupyterCellType.CODE_OR_MAGIC to JupyterTypes.CODE_SOURCE,
      JupyterCellType.CODE to JupyterTypes.CODE_SOURCE,
      JupyterCellType.MAGIC to JupyterTypes.RAW_SOURCE
    )
  )
}
