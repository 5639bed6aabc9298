// Stand-in for the IDE host (the Python plug-in): visits Python elements.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElementVisitor;

/**
 * Each specific visit goes straight to visitElement, skipping visitPyElement, unlike the plug-in's
 * visitor, which passes through it.
 */
public class PyElementVisitor extends PsiElementVisitor {
  public void visitPyElement(PyElement node) {
    visitElement(node);
  }

  public void visitPyFile(PyFile node) {
    visitFile(node);
  }

  public void visitPyFunction(PyFunction node) {
    visitElement(node);
  }

  public void visitPyDecorator(PyDecorator node) {
    visitElement(node);
  }

  public void visitPyClass(PyClass node) {
    visitElement(node);
  }

  public void visitPyReturnStatement(PyReturnStatement node) {
    visitElement(node);
  }

  public void visitPyCallExpression(PyCallExpression node) {
    visitElement(node);
  }

  public void visitPyStringLiteralExpression(PyStringLiteralExpression node) {
    visitElement(node);
  }

  public void visitPyListLiteralExpression(PyListLiteralExpression node) {
    visitElement(node);
  }

  public void visitPyArgumentList(PyArgumentList node) {
    visitElement(node);
  }

  public void visitPyImportElement(PyImportElement node) {
    visitElement(node);
  }

  public void visitPyFromImportStatement(PyFromImportStatement node) {
    visitElement(node);
  }
}
