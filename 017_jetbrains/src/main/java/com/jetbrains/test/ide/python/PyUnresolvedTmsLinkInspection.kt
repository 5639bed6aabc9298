/*
 * Flags a Python decorator when its first argument is a string literal that
 * hasUnresolvedTmsReference reports as unresolved. The literal may be given positionally or as a
 * keyword argument's value. The visitor calls getTmsIdLiteral for each decorator and registers a
 * problem only when a literal is found and the check returns true. The problem highlights the
 * literal like an unknown symbol.
 */
package com.jetbrains.test.ide.python

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.python.inspections.PyInspectionVisitor
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyKeywordArgument
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.analysis.inspections.hasUnresolvedTmsReference

class PyUnresolvedTmsLinkInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
    return object : PyInspectionVisitor(holder, PyInspectionVisitor.getContext(session)) {
      override fun visitPyDecorator(node: PyDecorator) {
        val expression = node.getTmsIdLiteral() ?: return
        if (expression.hasUnresolvedTmsReference()) {
          holder.registerProblem(
            expression,
            TmsBundle.message("inspection.unresolved.tms.link"),
            ProblemHighlightType.LIKE_UNKNOWN_SYMBOL
          )
        }
      }
    }
  }

  private fun PyDecorator.getTmsIdLiteral(): PyStringLiteralExpression? {
    // A decorator without parentheses has no argument list, and empty parentheses give no
    // arguments, so both yield null and the decorator is skipped.
    val argumentList = argumentList ?: return null
    val arguments = argumentList.arguments ?: return null
    if (arguments.isEmpty()) return null
    val arg = arguments[0]
    // Only the first argument is examined; a keyword value that is not a string literal, e.g.
    // @x(id=some_var), gives null and is ignored.
    return when (arg) {
      is PyStringLiteralExpression -> arg
      is PyKeywordArgument -> arg.valueExpression as? PyStringLiteralExpression
      else -> null
    }
  }
}
