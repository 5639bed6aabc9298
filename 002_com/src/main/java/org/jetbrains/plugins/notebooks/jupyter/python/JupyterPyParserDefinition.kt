/*
 * Wires Jupyter Python code to the Python console lexer and to a JupyterPyParser with IPython
 * enabled, so IPython special syntax is accepted. It also uses JupyterPyFileElementType as the
 * file node type.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonParserDefinition
import com.jetbrains.python.console.parsing.PythonConsoleData
import com.jetbrains.python.console.parsing.PythonConsoleLexer

class JupyterPyParserDefinition : PythonParserDefinition() {
  override fun createLexer(project: Project?): PythonConsoleLexer {
    return PythonConsoleLexer()
  }

  override fun createParser(project: Project?): JupyterPyParser {
    // Each call builds its own PythonConsoleData, so parsers do not share this settings object.
    return JupyterPyParser(PythonConsoleData().apply { isIPythonEnabled = true })
  }

  override fun getFileNodeType(): JupyterPyFileElementType = JupyterPyFileElementType
}
