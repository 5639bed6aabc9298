// Stand-in for the IDE host (the Python plug-in): the places of Python's keyword completion that other languages reuse.
package com.jetbrains.python.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyFromImportStatement;

public class PyKeywordCompletionContributor {
  /** The element begins its line (only white space before it on the line). */
  public static final ElementPattern<PsiElement> FIRST_ON_LINE = (o, context) -> {
    if (!(o instanceof PsiElement element)) return false;
    PsiElement prev = PsiTreeUtil.prevLeaf(element);
    return prev == null || prev instanceof PsiWhiteSpace && prev.getText().contains("\n");
  };

  /** The element follows a qualifier's dot ("x.<here>"). */
  public static final ElementPattern<PsiElement> AFTER_QUALIFIER = (o, context) -> {
    if (!(o instanceof PsiElement element)) return false;
    PsiElement prev = prevNonSpaceLeaf(element);
    return prev != null && ".".equals(prev.getText());
  };

  /** The element follows the module reference of a from-import ("from x <here>"). */
  public static final ElementPattern<PsiElement> IN_FROM_IMPORT_AFTER_REF = (o, context) -> {
    if (!(o instanceof PsiElement element)) return false;
    PsiElement prev = prevNonSpaceLeaf(element);
    PyFromImportStatement statement = prev == null ? null : PsiTreeUtil.getParentOfType(prev, PyFromImportStatement.class);
    return statement != null && statement.getImportSource() != null
           && prev.getTextRange().getEndOffset() == statement.getImportSource().getTextRange().getEndOffset();
  };

  private static PsiElement prevNonSpaceLeaf(PsiElement element) {
    PsiElement prev = PsiTreeUtil.prevLeaf(element);
    while (prev instanceof PsiWhiteSpace) prev = PsiTreeUtil.prevLeaf(prev);
    return prev;
  }
}
