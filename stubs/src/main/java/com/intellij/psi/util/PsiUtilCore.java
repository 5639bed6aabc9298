// Stand-in for the IDE host: PSI helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiUtilCore {
  public static PsiElement[] toPsiElementArray(java.util.Collection<? extends PsiElement> elements) {
    return elements.toArray(PsiElement.EMPTY_ARRAY);
  }

  /**
   * Unlike IntelliJ, there is no retry at offset - 1.
   */
  public static PsiElement getElementAtOffset(PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    return element == null ? file : element;
  }
}
