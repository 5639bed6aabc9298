/*
 * Tells the Python plugin which inspections and annotators may visit a web2py template file. Each
 * inspection and annotator class listed here is turned off, and every other visitor is allowed.
 * Classes are compared by identity, so a subclass of a listed class still runs. The file argument
 * is never read, so the answer depends only on the visitor class.
 */
package com.jetbrains.web2py.templates.highlighting;

import com.intellij.psi.PsiFile;
import com.jetbrains.python.inspections.PyArgumentListInspection;
import com.jetbrains.python.inspections.PyIncorrectDocstringInspection;
import com.jetbrains.python.inspections.PyMissingOrEmptyDocstringInspection;
import com.jetbrains.python.inspections.PyStatementEffectInspection;
import com.jetbrains.python.inspections.PyTypeCheckerInspection;
import com.jetbrains.python.inspections.PyUnboundLocalVariableInspection;
import com.jetbrains.python.inspections.PyUnnecessaryBackslashInspection;
import com.jetbrains.python.inspections.unresolvedReference.PyUnresolvedReferencesInspection;
import com.jetbrains.python.inspections.unusedLocal.PyUnusedLocalInspection;
import com.jetbrains.python.psi.PythonVisitorFilter;
import com.jetbrains.python.validation.DocStringAnnotator;
import com.jetbrains.python.validation.HighlightingAnnotator;
import com.jetbrains.python.validation.ParameterListAnnotator;
import com.jetbrains.python.validation.ReturnAnnotator;

import org.jetbrains.annotations.NotNull;

public class Web2PyTemplateVisitorFilter implements PythonVisitorFilter {

  /**
   * Example: PyUnresolvedReferencesInspection gets false and is skipped on the template, while an
   * inspection not named here falls through to true.
   */
  @Override
  public boolean isSupported(@NotNull final Class visitorClass, @NotNull final PsiFile file) {
    // inspections not run on template code
    if (visitorClass == PyArgumentListInspection.class) return false;
    if (visitorClass == PyIncorrectDocstringInspection.class) return false;
    if (visitorClass == PyMissingOrEmptyDocstringInspection.class) return false;
    if (visitorClass == PyUnboundLocalVariableInspection.class) return false;
    if (visitorClass == PyUnnecessaryBackslashInspection.class) return false;
    if (visitorClass == PyUnresolvedReferencesInspection.class) return false;
    if (visitorClass == PyTypeCheckerInspection.class) return false;
    if (visitorClass == PyUnusedLocalInspection.class) return false;
    if (visitorClass == PyStatementEffectInspection.class) return false;
    // annotators not run on template code
    if (visitorClass == DocStringAnnotator.class) return false;
    if (visitorClass == ParameterListAnnotator.class) return false;
    if (visitorClass == ReturnAnnotator.class) return false;
    if (visitorClass == HighlightingAnnotator.class) return false;
    // Any visitor class not matched above runs on template code by default.
    return true;
  }
}
