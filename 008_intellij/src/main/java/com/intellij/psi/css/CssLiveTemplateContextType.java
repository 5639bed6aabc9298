/*
 * Decides where CSS live templates are offered: anywhere in a CSS file, or in other files at an
 * offset whose element's parent is in CSS or a language derived from it, such as CSS injected into
 * HTML. Template text in this context is highlighted with CssHighlighter.
 */
package com.intellij.psi.css;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.util.CssHighlighter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssLiveTemplateContextType extends TemplateContextType {
  @NonNls private static final String CONTEXT_NAME = "CSS";

  public CssLiveTemplateContextType() {
    super(CONTEXT_NAME, CONTEXT_NAME);
  }

  public boolean isInContext(@NotNull PsiFile file, final int offset) {
    // Identity check against the shared CSS file type that CssFileTypeFactory registers.
    if (file.getFileType() == CssSupportLoader.CSS_FILE_TYPE) {
      return true;
    }

    PsiElement element = file.findElementAt(offset);
    // The parent's language is used rather than the leaf's; an offset with no element yields
    // false.
    final Language language = element != null ? element.getParent().getLanguage() : null;

    return language != null && language.isKindOf(CssSupportLoader.CSS_FILE_TYPE.getLanguage());
  }

  public boolean isInContext(@NotNull final FileType fileType) {
    return fileType == CssSupportLoader.CSS_FILE_TYPE;
  }

  public SyntaxHighlighter createHighlighter() {
    return new CssHighlighter();
  }
}
