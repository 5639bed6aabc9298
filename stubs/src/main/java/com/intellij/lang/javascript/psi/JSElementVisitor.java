// Stand-in for the JavaScript plug-in: a visitor of JavaScript elements.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElementVisitor;

/**
 * Each method goes straight to visitElement; the plug-in's pass through broader visit methods
 * first.
 */
public abstract class JSElementVisitor extends PsiElementVisitor {
  public void visitJSReferenceExpression(JSReferenceExpression node) {
    visitElement(node);
  }

  public void visitJSVarStatement(JSVarStatement node) {
    visitElement(node);
  }

  public void visitJSCallExpression(JSCallExpression node) {
    visitElement(node);
  }

  public void visitJSIndexedPropertyAccessExpression(JSIndexedPropertyAccessExpression node) {
    visitElement(node);
  }

  public void visitJSForInStatement(JSForInStatement node) {
    visitElement(node);
  }
}
