// Stand-in for the IDE host: XML helpers.
package com.intellij.xml.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.PsiElementProcessor;

public class XmlUtil {
  /** Hands the element's children (and, deep, theirs) to the processor until it says stop. */
  public static boolean processXmlElements(PsiElement element, PsiElementProcessor processor, boolean deep) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processor.execute(child)) return false;
      if (deep && !processXmlElements(child, processor, true)) return false;
    }
    return true;
  }
}
