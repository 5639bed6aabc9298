/*
 * A Python parser that builds a JupyterPyParsingContext for every parse, so statements and
 * expressions follow console rules. The console data given at construction is passed to every
 * context it creates.
 */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.PsiBuilder
import com.jetbrains.python.console.parsing.PythonConsoleData
import com.jetbrains.python.parsing.ParsingContext
import com.jetbrains.python.parsing.PyParser
import com.jetbrains.python.parsing.StatementParsing
import com.jetbrains.python.psi.LanguageLevel

class JupyterPyParser(private val pythonConsoleData: PythonConsoleData) : PyParser() {
  override fun createParsingContext(builder: PsiBuilder, languageLevel: LanguageLevel, futureFlag: StatementParsing.FUTURE?): ParsingContext {
    return JupyterPyParsingContext(builder, languageLevel, futureFlag, pythonConsoleData)
  }
}
