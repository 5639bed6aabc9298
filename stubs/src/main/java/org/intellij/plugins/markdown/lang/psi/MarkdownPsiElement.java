// Stand-in for the IDE host's Markdown plug-in: an element of a Markdown tree.
package org.intellij.plugins.markdown.lang.psi;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public interface MarkdownPsiElement extends PsiElement {
  /** The children that are composite elements (not tokens). */
  default List<PsiElement> getCompositeChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof MarkdownPsiElement) result.add(child);
    }
    return result;
  }
}
