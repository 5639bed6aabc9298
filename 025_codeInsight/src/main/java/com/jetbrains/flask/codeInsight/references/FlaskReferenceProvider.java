/*
 * Turns Python string literals in Flask code into references. A template name becomes file
 * references to templates, the url_for argument matched by FlaskTemplateManager becomes a
 * reference to a view function, and the first argument of a route decorator gives one reference
 * per parameter parsed from the rule. The checks run in that order and the first match wins; any
 * other literal gets no references.
 */
package com.jetbrains.flask.codeInsight.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.flask.codeInsight.FlaskTemplateManager;
import com.jetbrains.flask.codeInsight.WerkzeugRoutingRule;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.templateLanguages.TemplateFileReferenceSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FlaskReferenceProvider extends PsiReferenceProvider {
  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    // The cast relies on the contributor registering this provider only for
    // PyStringLiteralExpression.
    final PyStringLiteralExpression stringLiteral = (PyStringLiteralExpression) element;

    if (FlaskTemplateManager.isTemplateReference(stringLiteral)) {
      final FileReference[] allReferences = new TemplateFileReferenceSet(stringLiteral, null).getAllReferences();
      return allReferences;
    }
    else if (FlaskTemplateManager.isCallArgument(stringLiteral, 0, "url_for", "helpers.py")) {
      PsiReference[] references = {new FlaskViewMethodReference(stringLiteral)};
      return references;
    }
    else if (isRouteDecoratorArgument(stringLiteral)) {
        final WerkzeugRoutingRule rule = WerkzeugRoutingRule.parse(stringLiteral);
        List<PsiReference> refs = new ArrayList<PsiReference>();
        // A rule with no parameters leaves the list empty, so an empty array is returned.
        for (WerkzeugRoutingRule.Parameter parameter : rule.parameters) {
            refs.add(new FlaskRouteParameterReference(stringLiteral, parameter));
        }
        PsiReference[] references = refs.toArray(new PsiReference[refs.size()]);
      return references;
    }
    return PsiReference.EMPTY_ARRAY;
  }

    /**
     * Finds the nearest enclosing decorator and answers true only when this literal is that
     * decorator's first argument, compared by identity. A literal nested inside another
     * expression, or in a later argument, does not count.
     */
    private static boolean isRouteDecoratorArgument(PyStringLiteralExpression literal) {
        final PyDecorator decorator = PsiTreeUtil.getParentOfType(literal, PyDecorator.class);
        if (decorator != null && FlaskViewMethodReference.isRouteDecorator(decorator)) {
            final PyExpression[] arguments = decorator.getArguments();
            if (arguments.length > 0 && literal == arguments[0]) {
                return true;
            }
        }
        return false;
    }
}
