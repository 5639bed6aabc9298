/*
 * Combines the console lexer, a JupyterPyParser with IPython enabled, and JupyterPyFileElementType
 * into one parser definition.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonParserDefinition
import com.jetbrains.python.parsing.console.PythonConsoleData
import com.jetbrains.python.parsing.console.PythonConsoleLexer

class JupyterPyParserDefinition : PythonParserDefinition() {
  override fun createLexer(project: Project?) = PythonConsoleLexer()
  override fun createParser(project: Project?): JupyterPyParser {
    // Each parser gets its own console data object with IPython turned on.
    return JupyterPyParser(
      PythonConsoleData().apply {
        setIPythonEnabled(true)
      }
    )
  }
  override fun getFileNodeType() = JupyterPyFileElementType
}
