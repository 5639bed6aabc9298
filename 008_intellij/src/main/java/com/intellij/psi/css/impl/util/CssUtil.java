package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.util.Processor;

import java.util.HashSet;
import java.util.Set;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlToken;

/**
 * Helpers of the CSS support.
 */
public final class CssUtil {
  private CssUtil() {
  }

  /** Puts the text in place of the token's. */
  public static void replaceToken(XmlToken token, String text) {
    ((LeafElement)token.getNode()).replaceWithText(text);
  }

  /** True for the property name of a declaration. */
  public static boolean isCssDeclaration(PsiElement place) {
    return place != null && place.getNode() != null && place.getNode().getElementType() == CssElementTypes.CSS_IDENT
           && place.getParent() instanceof CssDeclaration && place.getPrevSibling() == null;
  }

  /**
   * Hands the file to the processor, then each file its imports name (and theirs), each once, until the processor
   * says stop.
   */
  public static boolean processFileWithImports(CssFile file, Processor<CssFile> processor) {
    return processFileWithImports(file, processor, new HashSet<CssFile>());
  }

  private static boolean processFileWithImports(CssFile file, Processor<CssFile> processor, Set<CssFile> processed) {
    if (file == null || !processed.add(file)) return true;
    if (!processor.process(file)) return false;
    CssStylesheet stylesheet = file.getStylesheet();
    if (stylesheet == null) return true;
    for (CssImport cssImport : stylesheet.getImports()) {
      PsiElement target = cssImport.resolve();
      if (target instanceof CssFile && !processFileWithImports((CssFile)target, processor, processed)) return false;
    }
    return true;
  }

  /** The declaration the element is in. */
  public static CssDeclaration getDeclaration(PsiElement place) {
    return PsiTreeUtil.getParentOfType(place, CssDeclaration.class);
  }
}
