// Stand-in for the IDE host: PSI helpers and the placeholders of languages that build their tree themselves.
package com.intellij.psi.util;

import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiUtilBase {
  /** The parser of a language whose file node type parses itself: it is never run. */
  public static final PsiParser NULL_PARSER = (root, builder) -> {
    throw new UnsupportedOperationException("the file node type parses this language");
  };

  /** The PSI of a node that has none of its own. */
  public static final PsiElement NULL_PSI_ELEMENT = new PsiElement() {
    @Override public Project getProject() { return null; }
    @Override public PsiFile getContainingFile() { return null; }
    @Override public String getText() { return null; }
    @Override public String toString() { return "NULL_PSI_ELEMENT"; }
  };

  /** The element of the original file that a copy (made for completion) stands for; here elements are their own originals. */
  /** The template-language tree of the file's view provider; none here. */
  public static PsiFile getTemplateLanguageFile(PsiElement element) {
    return null;
  }

  public static <T extends PsiElement> T getOriginalElement(T element, Class<? extends T> elementClass) {
    return element;
  }
}
