/*
 * Links a <name> part of a Flask route rule string to the parameter of the same name in the Python
 * function enclosing that string. The reference covers only the name's text range, taken from the
 * WerkzeugRoutingRule.Parameter it was made with. resolve walks up the tree to the nearest
 * PyFunction and matches its parameters by name.
 */
package com.jetbrains.flask.codeInsight.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.flask.codeInsight.WerkzeugRoutingRule;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable part of a route's rule: the parameter of that name of the view function the route decorates.
 */
public class FlaskRouteParameterReference extends PsiReferenceBase<PyStringLiteralExpression> {
  private final WerkzeugRoutingRule.Parameter myParameter;

  public FlaskRouteParameterReference(@NotNull PyStringLiteralExpression element, @NotNull WerkzeugRoutingRule.Parameter parameter) {
    super(element);
    myParameter = parameter;
  }

  @Override
  protected TextRange calculateDefaultRangeInElement() {
    return myParameter.range;
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    PyFunction function = PsiTreeUtil.getParentOfType(myElement, PyFunction.class);
    // Null when the literal is not inside a function or the function has no parameter list.
    if (function == null || function.getParameterList() == null) return null;
    for (PyParameter parameter : function.getParameterList().getParameters()) {
      if (myParameter.name.equals(parameter.getName())) {
        return parameter;
      }
    }
    // An unmatched name also gives null, e.g. "<id>" on def show(user_id).
    return null;
  }
}
