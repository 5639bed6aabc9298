/*
 * Console statement parsing for notebook code, where IPython commands are detected at the current
 * token rather than only from the flag computed at the start. After a command has been parsed, a
 * following statement break is consumed so that the next statement begins on a fresh token.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.jetbrains.python.PyTokenTypes
import com.jetbrains.python.console.parsing.PyConsoleParser
import com.jetbrains.python.console.parsing.PyConsoleParsingContext
import com.jetbrains.python.console.parsing.PythonConsoleData
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.StatementParsing

class JupyterStatementParsing(context: ParsingContext,
                              futureFlag: StatementParsing.FUTURE?,
                              startsWithIPythonSymbol: Boolean,
                              pythonConsoleData: PythonConsoleData) : PyConsoleParsingContext.ConsoleStatementParsing(context, futureFlag, startsWithIPythonSymbol, pythonConsoleData) {
  override fun shouldParseIPythonCommand() = PyConsoleParser.startsWithIPythonSpecialSymbol(myBuilder)

  override fun continueParseIPythonCommand(): Boolean {
    if (!super.continueParseIPythonCommand()) return false
    // Consuming STATEMENT_BREAK here ends the command, so the break is not left to be parsed as
    // part of the next statement.
    if (myBuilder.tokenType == PyTokenTypes.STATEMENT_BREAK) {
      myBuilder.advanceLexer()
      return false
    }
    return true
  }
}
