/*
 * Supplies console-style statement and expression parsers for Jupyter Python code. Each statement
 * parser it creates receives a flag computed here and the console data.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.SyntaxTreeBuilder
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.console.PyConsoleParser
import com.jetbrains.python.parsing.console.PyConsoleParsingContext
import com.jetbrains.python.parsing.console.PythonConsoleData
import com.jetbrains.python.psi.LanguageLevel

class JupyterPyParsingContext(
    builder: SyntaxTreeBuilder,
    languageLevel: LanguageLevel,
    private val pythonConsoleData: PythonConsoleData
) : ParsingContext(builder, languageLevel) {
    /**
     * Evaluated once, when the context is constructed, from the builder's current token. It is
     * false whenever IPython is disabled, because the && skips the symbol check.
     */
    private val iPythonStartSymbol: Boolean = pythonConsoleData.isIPythonEnabled
                                              && PyConsoleParser.startsWithIPythonSpecialSymbol(builder)

    override fun getStatementParser(): JupyterStatementParsing {
        return JupyterStatementParsing(this, iPythonStartSymbol, pythonConsoleData)
    }

    override fun getExpressionParser(): PyConsoleParsingContext.ConsoleExpressionParsing {
        return PyConsoleParsingContext.ConsoleExpressionParsing(this)
    }
}
