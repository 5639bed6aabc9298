/*
 * Declares the shared type constants for the notebook language: composite node types built by the
 * parser, token types the parser consumes, and two template data types. The parser and Factory
 * compare against these constants with ==, so each must be a single shared instance. Factory maps
 * every composite node type to its PSI implementation class.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterCellImpl;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterCellMagicImpl;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterCellMarkerImpl;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterNotebookImpl;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterSourceImpl;
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterStemCellImpl;

public interface JupyterTypes {

  /**
   * Interface fields are implicitly public static final, so each constant is created once when the
   * interface is initialised.
   */
  IElementType CELL = new JupyterElementType("CELL");
  IElementType CELL_MAGIC = new JupyterElementType("CELL_MAGIC");
  IElementType CELL_MARKER = new JupyterElementType("CELL_MARKER");
  IElementType NOTEBOOK = new JupyterElementType("NOTEBOOK");
  IElementType SOURCE = new JupyterElementType("SOURCE");
  IElementType STEM_CELL = new JupyterElementType("STEM_CELL");

  IElementType ANY = new JupyterTokenType("ANY");
  IElementType CODE_MARKER = new JupyterTokenType("CODE_MARKER");
  IElementType CODE_SOURCE = new JupyterTokenType("CODE_SOURCE");
  IElementType MAGIC = new JupyterTokenType("MAGIC");
  IElementType MARKDOWN_MARKER = new JupyterTokenType("MARKDOWN_MARKER");
  IElementType MARKDOWN_SOURCE = new JupyterTokenType("MARKDOWN_SOURCE");
  IElementType RAW_MARKER = new JupyterTokenType("RAW_MARKER");
  IElementType RAW_SOURCE = new JupyterTokenType("RAW_SOURCE");
  IElementType NEWLINE = new JupyterTokenType("NEWLINE");
  IElementType OUTER = new JupyterTokenType("OUTER");

  TemplateDataElementType PYTHON_TEMPLATE = new JupyterCodeTemplate();
  TemplateDataElementType MARKDOWN_TEMPLATE = new JupyterMarkdownTemplate();

  class Factory {
    /**
     * Picks the PSI wrapper by identity on the node's element type; each of the six composite
     * types the parser builds has its own case.
     */
    public static PsiElement createElement(ASTNode node) {
      IElementType type = node.getElementType();
      if (type == CELL) {
        return new JupyterCellImpl(node);
      }
      else if (type == CELL_MAGIC) {
        return new JupyterCellMagicImpl(node);
      }
      else if (type == CELL_MARKER) {
        return new JupyterCellMarkerImpl(node);
      }
      else if (type == NOTEBOOK) {
        return new JupyterNotebookImpl(node);
      }
      else if (type == SOURCE) {
        return new JupyterSourceImpl(node);
      }
      else if (type == STEM_CELL) {
        return new JupyterStemCellImpl(node);
      }
      // Any other type, including every token type declared above, ends here with an
      // AssertionError rather than a null result.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
