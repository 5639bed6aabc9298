// Stand-in for the IDE host's Markdown plug-in: a Markdown visitor that goes down into every child.
package org.intellij.plugins.markdown.lang.psi;

import com.intellij.psi.PsiElement;

public class MarkdownRecursiveElementVisitor extends MarkdownElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
