/*
 * Reuses the standard Python parser but replaces its parsing context with a Jupyter one that
 * carries console data, such as whether IPython syntax is enabled.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.SyntaxTreeBuilder
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.PyParser
import com.jetbrains.python.parsing.console.PythonConsoleData
import com.jetbrains.python.psi.LanguageLevel

class JupyterPyParser(private val pythonConsoleData: PythonConsoleData) : PyParser() {
    /**
     * Each call builds a new context bound to the given builder and language level.
     */
    override fun createParsingContext(builder: SyntaxTreeBuilder, languageLevel: LanguageLevel): ParsingContext {
        return JupyterPyParsingContext(builder, languageLevel, pythonConsoleData)
    }
}
