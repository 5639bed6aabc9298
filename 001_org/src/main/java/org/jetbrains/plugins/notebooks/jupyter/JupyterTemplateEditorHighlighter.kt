/*
 * Highlights a notebook editor with a layered lexer: the given syntax highlighter covers the whole
 * text. For Python notebooks, a Python console highlighter is added as a layer over CODE_SOURCE
 * tokens. The layer is registered only once, during construction, so other files keep just the
 * base highlighting.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.util.LayerDescriptor
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.highlighting.PySyntaxHighlighterFactory
import org.jetbrains.plugins.notebooks.jupyter.editor.isPythonNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

class JupyterTemplateEditorHighlighter(
  syntaxHighlighter: SyntaxHighlighter,
  project: Project?,
  virtualFile: VirtualFile?,
  colors: EditorColorsScheme
) : LayeredLexerEditorHighlighter(syntaxHighlighter, colors) {

  init {
    if (isPythonNotebook(virtualFile))
      registerPythonSyntaxHighlighter(project, virtualFile)
  }

  /**
   * Each step is null-checked. If the Python factory is not a PySyntaxHighlighterFactory, or it
   * yields no console highlighter, no layer is registered.
   */
  private fun registerPythonSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?) {
    (SyntaxHighlighterFactory.LANGUAGE_FACTORY.forLanguage(PythonLanguage.getInstance()) as? PySyntaxHighlighterFactory)
      ?.getConsoleSyntaxHighlighter(project, virtualFile)
      ?.let { LayerDescriptor(it, "", null) }
      ?.let { registerLayer(JupyterTypes.CODE_SOURCE, it) }
  }
}
