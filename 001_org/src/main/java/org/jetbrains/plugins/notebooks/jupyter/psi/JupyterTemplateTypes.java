package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IElementType;

/**
 * The types of the layered view: the Python and Markdown text of the cells, the text outside them, and line breaks.
 */
public interface JupyterTemplateTypes {
  IElementType NEWLINE = JupyterTypes.NEWLINE;
  IElementType OUTER = JupyterTypes.OUTER;

  TemplateDataElementType PYTHON_TEMPLATE = JupyterTypes.PYTHON_TEMPLATE;
  TemplateDataElementType MARKDOWN_TEMPLATE = JupyterTypes.MARKDOWN_TEMPLATE;
}
