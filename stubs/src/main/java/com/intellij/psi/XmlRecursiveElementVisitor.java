// Stand-in for the IDE host: visits XML (and any other) elements and everything under them.
package com.intellij.psi;

public abstract class XmlRecursiveElementVisitor extends XmlElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
