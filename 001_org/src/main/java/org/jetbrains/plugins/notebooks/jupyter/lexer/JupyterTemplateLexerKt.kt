/*
 * Holds the shared constants for the Jupyter lexers, namely the cell magics that name other
 * languages and the token set handed to the template lexer.
 */
@file:JvmName("JupyterTemplateLexerKt")

package org.jetbrains.plugins.notebooks.jupyter.lexer

import com.intellij.psi.tree.TokenSet
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTemplateTypes
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

internal val NON_PYTHON_LANGUAGE_CELL_MAGICS: HashSet<String> =
  listOf("bash", "html", "javascript", "js", "latex", "markdown", "perl", "ruby", "script", "sh", "svg", "writefile")
    .map { "%%$it" }
    .toHashSet()

internal val JUPYTER_TOKEN_SET = TokenSet.create(JupyterTypes.CELL_MAGIC, JupyterTypes.ANY, JupyterTemplateTypes.NEWLINE)
