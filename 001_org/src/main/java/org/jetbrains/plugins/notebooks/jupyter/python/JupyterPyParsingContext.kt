/*
 * Parsing context for Jupyter cells that provides console expression parsing and a Jupyter
 * statement parser. Each statement parser it creates receives the future flag, the console data
 * and a start-symbol flag computed once.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.SyntaxTreeBuilder
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.StatementParsing
import com.jetbrains.python.parsing.console.PyConsoleParser
import com.jetbrains.python.parsing.console.PyConsoleParsingContext
import com.jetbrains.python.parsing.console.PythonConsoleData
import com.jetbrains.python.psi.LanguageLevel

internal class JupyterPyParsingContext(
  builder: SyntaxTreeBuilder,
  languageLevel: LanguageLevel,
  private val futureFlag: StatementParsing.FUTURE?,
  private val pythonConsoleData: PythonConsoleData,
) : ParsingContext(builder, languageLevel, futureFlag) {
  /**
   * Evaluated once, at the builder's position when the context is built. It is false whenever
   * IPython is disabled, because the && skips the token check.
   */
  private val iPythonStartSymbol = pythonConsoleData.isIPythonEnabled && PyConsoleParser.startsWithIPythonSpecialSymbol(builder)

  override fun getStatementParser(): JupyterStatementParsing = JupyterStatementParsing(this, futureFlag, iPythonStartSymbol, pythonConsoleData)

  override fun getExpressionParser(): PyConsoleParsingContext.ConsoleExpressionParsing = PyConsoleParsingContext.ConsoleExpressionParsing(this)
}
