/*
 * Resolves and completes an endpoint name in a string literal against the top-level functions of
 * one file, which by default is the file holding the literal; subclasses can override
 * getViewFunctionsFile to point elsewhere. resolve returns the first function whose name equals
 * the string's value, and getVariants offers all their names. Both go through getViewFunctions,
 * which yields an empty list when the file is missing or is not a Python file. isRouteDecorator is
 * a separate check that a decorator's qualified name ends in "route".
 */
package com.jetbrains.flask.codeInsight.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.StringLiteralExpression;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An endpoint name given to url_for: the view function of that name in the file that holds the views.
 */
public class FlaskViewMethodReference extends PsiReferenceBase<StringLiteralExpression> {
  public FlaskViewMethodReference(@NotNull StringLiteralExpression element) {
    super(element);
  }

  @Override
  protected TextRange calculateDefaultRangeInElement() {
    String value = myElement.getStringValue();
    String text = myElement.getText();
    // The range covers the unquoted value inside the literal's text. For example, text 'index'
    // with value index gives 1 to 6. A value that is not found starts the range at 0.
    int start = value == null || text == null ? 0 : Math.max(text.indexOf(value), 0);
    return new TextRange(start, start + (value == null ? 0 : value.length()));
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    String name = myElement.getStringValue();
    for (PyFunction function : getViewFunctions()) {
      if (function.getName() != null && function.getName().equals(name)) {
        return function;
      }
    }
    return null;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    List<String> names = new ArrayList<String>();
    for (PyFunction function : getViewFunctions()) {
      if (function.getName() != null) names.add(function.getName());
    }
    return names.toArray();
  }

  private List<PyFunction> getViewFunctions() {
    PsiFile file = getViewFunctionsFile();
    return file instanceof PyFile ? ((PyFile)file).getTopLevelFunctions() : new ArrayList<PyFunction>();
  }

  /**
   * The file whose functions are the views: the file the name is written in.
   */
  @Nullable
  protected PsiFile getViewFunctionsFile() {
    return myElement.getContainingFile();
  }

  /**
   * Whether the decorator is a route decorator (app.route(...), blueprint.route(...)).
   */
  public static boolean isRouteDecorator(@NotNull PyDecorator decorator) {
    QualifiedName name = decorator.getQualifiedName();
    // Only the last component is checked, so any qualifier matches, e.g. app.route, bp.route, and
    // a bare route too.
    return name != null && "route".equals(name.getLastComponent());
  }
}
