package com.intellij.psi.css.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssSupportLoader;

/**
 * The base of the CSS inspections: their group, their default level, and which elements they look at (those of
 * CSS files and of CSS embedded in HTML).
 */
public abstract class CssBaseInspection extends LocalInspectionTool {
  public String getGroupDisplayName() {
    return CssBundle.message("css.inspections.group.name");
  }

  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  public static boolean isSuitableElement(PsiElement element) {
    return element != null && (element.getContainingFile() instanceof CssFile || CssSupportLoader.isInFileThatSupportsEmbeddedCss(element));
  }
}
