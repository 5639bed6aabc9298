/*
 * Statement parsing for Jupyter cells with IPython command handling. Instead of the flag passed to
 * the base class, it checks the builder's current token each time it decides whether a command
 * starts. A command ends at a statement break.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.jetbrains.python.PyTokenTypes
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.StatementParsing
import com.jetbrains.python.parsing.console.PyConsoleParser
import com.jetbrains.python.parsing.console.PyConsoleParsingContext
import com.jetbrains.python.parsing.console.PythonConsoleData

internal class JupyterStatementParsing(
  context: ParsingContext,
  futureFlag: StatementParsing.FUTURE?,
  startsWithIPythonSymbol: Boolean,
  pythonConsoleData: PythonConsoleData
) : PyConsoleParsingContext.ConsoleStatementParsing(context, futureFlag, startsWithIPythonSymbol, pythonConsoleData) {
  override fun shouldParseIPythonCommand(): Boolean = PyConsoleParser.startsWithIPythonSpecialSymbol(myBuilder)

  override fun continueParseIPythonCommand(): Boolean {
    if (!super.continueParseIPythonCommand()) return false

    if (myBuilder.tokenType == PyTokenTypes.STATEMENT_BREAK) {
      // Consuming the break leaves the builder on the first token of the next statement.
      myBuilder.advanceLexer() // STATEMENT_BREAK should be skipped
      return false
    }

    return true
  }
}
