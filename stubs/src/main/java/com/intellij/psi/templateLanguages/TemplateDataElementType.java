// Stand-in for the IDE host: the node type of a template's data-language text (e.g. the HTML around the template constructs).
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;

public class TemplateDataElementType extends IElementType {
  private final IElementType myTemplateElementType;
  private final IElementType myOuterElementType;

  public TemplateDataElementType(String debugName, Language language, IElementType templateElementType, IElementType outerElementType) {
    super(debugName, language);
    myTemplateElementType = templateElementType;
    myOuterElementType = outerElementType;
  }

  public IElementType getTemplateElementType() {
    return myTemplateElementType;
  }

  public IElementType getOuterElementType() {
    return myOuterElementType;
  }

  /** The language the template's data text is parsed in. */
  protected Language getTemplateFileLanguage(TemplateLanguageFileViewProvider viewProvider) {
    return viewProvider.getTemplateDataLanguage();
  }

  /** The data-language file over the text of the template's data tokens. */
  protected PsiFile createTemplateFile(PsiFile psiFile, Language templateLanguage, CharSequence sourceCode,
                                       TemplateLanguageFileViewProvider viewProvider, RangeCollector rangeCollector) {
    return null;
  }

  /** The text of the template's data tokens; the ranges of the other tokens go to the collector. */
  protected CharSequence createTemplateText(CharSequence sourceCode, Lexer baseLexer, RangeCollector rangeCollector) {
    StringBuilder result = new StringBuilder(sourceCode.length());
    if (baseLexer == null) return result;
    baseLexer.start(sourceCode);
    for (; baseLexer.getTokenType() != null; baseLexer.advance()) {
      if (baseLexer.getTokenType() == myTemplateElementType) {
        result.append(sourceCode, baseLexer.getTokenStart(), baseLexer.getTokenEnd());
      }
      else {
        rangeCollector.addOuterRange(new com.intellij.openapi.util.TextRange(baseLexer.getTokenStart(), baseLexer.getTokenEnd()));
      }
    }
    return result;
  }

  protected PsiFile createPsiFileFromSource(Language language, CharSequence sourceCode, PsiManager manager) {
    return null;
  }

  /** Where the text that is not the template's data lies in the file. */
  public static class RangeCollector {
    private final java.util.List<com.intellij.openapi.util.TextRange> myOuterRanges = new java.util.ArrayList<>();

    public void addOuterRange(com.intellij.openapi.util.TextRange range) {
      myOuterRanges.add(range);
    }

    public java.util.List<com.intellij.openapi.util.TextRange> getOuterRanges() {
      return myOuterRanges;
    }
  }
}
