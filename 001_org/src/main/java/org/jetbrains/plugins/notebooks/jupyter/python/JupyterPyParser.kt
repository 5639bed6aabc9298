/*
 * Supplies the Python parser for Jupyter code. Each parsing context it creates wraps the same
 * console data object, so IPython special symbols are recognized.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.SyntaxTreeBuilder
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.PyParser
import com.jetbrains.python.parsing.StatementParsing
import com.jetbrains.python.parsing.console.PythonConsoleData
import com.jetbrains.python.psi.LanguageLevel

/**
 * The [PyParser] derivative, which parses IPython special symbols in Jupyter code.
 */
class JupyterPyParser(private val pythonConsoleData: PythonConsoleData) : PyParser() {
  /**
   * Each call builds a new context around the console data object held by this parser.
   */
  override fun createParsingContext(builder: SyntaxTreeBuilder, languageLevel: LanguageLevel,
                                    futureFlag: StatementParsing.FUTURE?
  ): ParsingContext = JupyterPyParsingContext(builder, languageLevel, futureFlag, pythonConsoleData)
}
