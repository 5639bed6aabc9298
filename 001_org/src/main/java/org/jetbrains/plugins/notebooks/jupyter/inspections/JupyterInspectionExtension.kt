/*
 * Tells the Python inspections to keep quiet for notebook files. No-effect statements and trailing
 * semicolons are accepted when isLastStatementInJupyterCell allows them.
 */
package org.jetbrains.plugins.notebooks.jupyter.inspections

import com.jetbrains.python.inspections.PyInspectionExtension
import com.jetbrains.python.psi.PyDocStringOwner
import com.jetbrains.python.psi.PyExpressionStatement
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyStatement
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileViewProvider

class JupyterInspectionExtension : PyInspectionExtension() {
  override fun ignoreNoEffectStatement(expressionStatement: PyExpressionStatement): Boolean = isLastStatementInJupyterCell(expressionStatement)

  override fun ignoreTrailingSemicolon(statement: PyStatement): Boolean = isLastStatementInJupyterCell(statement)

  /**
   * Only the module docstring of a file served by JupyterFileViewProvider is excused. Functions
   * and classes still get the warning.
   */
  override fun ignoreMissingDocstring(docStringOwner: PyDocStringOwner?): Boolean =
    docStringOwner is PyFile && docStringOwner.viewProvider is JupyterFileViewProvider
}
