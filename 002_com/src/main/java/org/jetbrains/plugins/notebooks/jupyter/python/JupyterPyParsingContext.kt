/*
 * A parsing context that gives the parser console-style statement and expression parsers with
 * IPython support. It checks only once, when it is constructed, whether input starts with an
 * IPython special symbol. Each JupyterStatementParsing it creates then receives that flag together
 * with the shared console data.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.PsiBuilder
import com.jetbrains.python.console.parsing.PyConsoleParser
import com.jetbrains.python.console.parsing.PyConsoleParsingContext
import com.jetbrains.python.console.parsing.PythonConsoleData
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.StatementParsing
import com.jetbrains.python.psi.LanguageLevel

class JupyterPyParsingContext(builder: PsiBuilder,
                              languageLevel: LanguageLevel,
                              private val futureFlag: StatementParsing.FUTURE?,
                              private val pythonConsoleData: PythonConsoleData) : ParsingContext(builder, languageLevel, futureFlag) {
  /**
   * Checked against the builder's token when the context is created, not per statement, and always
   * false when IPython is disabled in the console data.
   */
  private val iPythonStartSymbol = (pythonConsoleData.isIPythonEnabled && PyConsoleParser.startsWithIPythonSpecialSymbol(builder))

  override fun getStatementParser(): JupyterStatementParsing {
    return JupyterStatementParsing(this, futureFlag, iPythonStartSymbol, pythonConsoleData)
  }

  override fun getExpressionParser(): PyConsoleParsingContext.ConsoleExpressionParsing {
    return PyConsoleParsingContext.ConsoleExpressionParsing(this)
  }
}
