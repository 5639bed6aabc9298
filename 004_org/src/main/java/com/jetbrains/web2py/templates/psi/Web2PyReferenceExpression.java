/*
 * Models a name reference in template code. A qualified name gets a Web2PyQualifiedReference, and
 * an unqualified one gets a Web2PyExprReference with the template-specific lookups.
 */
package com.jetbrains.web2py.templates.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.web2py.templates.ref.Web2PyExprReference;
import com.jetbrains.web2py.templates.ref.Web2PyQualifiedReference;

import org.jetbrains.annotations.NotNull;

public class Web2PyReferenceExpression extends PyReferenceExpressionImpl {
  public Web2PyReferenceExpression(@NotNull ASTNode node) {
    super(node);
  }

  public String toString() {
    return "Web2PyReferenceExpression:" + getNode().getElementType().toString();
  }

  @Override
  @NotNull
  public PsiPolyVariantReference getReference(@NotNull PyResolveContext context) {
    // For example, `a.b` gets the qualified reference and a plain `b` gets the expression
    // reference. Both are built with the given resolve context.
    if (isQualified()){
      return new Web2PyQualifiedReference(this, context);
    }
    return new Web2PyExprReference(this, context);
  }

}
