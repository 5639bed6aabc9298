/*
 * Adapts the console statement parser to notebook cells by deciding whether to parse an IPython
 * command from the builder's current token each time it is asked, without using the constructor
 * flag.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.jetbrains.python.PyTokenTypes
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.console.PyConsoleParser
import com.jetbrains.python.parsing.console.PyConsoleParsingContext
import com.jetbrains.python.parsing.console.PythonConsoleData

class JupyterStatementParsing(
    context: ParsingContext,
    startsWithIPythonSymbol: Boolean,
    pythonConsoleData: PythonConsoleData
) : PyConsoleParsingContext.ConsoleStatementParsing(context, startsWithIPythonSymbol, pythonConsoleData) {
    override fun shouldParseIPythonCommand(): Boolean {
        return PyConsoleParser.startsWithIPythonSpecialSymbol(myBuilder)
    }

    /**
     * Returning false stops the command. The base check runs first, so its stop conditions take
     * precedence over the statement-break test.
     */
    override fun continueParseIPythonCommand(): Boolean {
        if (!super.continueParseIPythonCommand()) return false
        // A statement break ends the IPython command and is consumed here.
        return if (myBuilder.tokenType == PyTokenTypes.STATEMENT_BREAK) {
            myBuilder.advanceLexer()
            false
        }
        else true
    }
}
