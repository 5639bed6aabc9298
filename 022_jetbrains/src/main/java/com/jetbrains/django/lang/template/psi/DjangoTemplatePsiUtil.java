package com.jetbrains.django.lang.template.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;

import java.util.ArrayList;
import java.util.List;

public class DjangoTemplatePsiUtil {
  private DjangoTemplatePsiUtil() {
  }

  /**
   * The markup between the template's tags and expressions.
   */
  public static boolean isTemplateCharacters(ASTNode node) {
    return node != null && node.getElementType() == DjangoTemplateTokenTypes.TEMPLATE_CHARACTERS;
  }

  /**
   * White space, or markup that is only white space.
   */
  public static boolean isWhiteSpace(PsiElement element) {
    return element instanceof PsiWhiteSpace
           || isTemplateCharacters(element.getNode()) && element.getText().trim().isEmpty();
  }

  /**
   * The outermost elements of the template's own tree that lie within the range of an element of the
   * markup's tree that stands for template text (an outer language element).
   */
  public static List<PsiElement> findAllDjangoElementsInsideOuterLanguageElement(PsiElement outerElement,
                                                                               TemplateLanguageFileViewProvider viewProvider) {
    List<PsiElement> result = new ArrayList<PsiElement>();
    PsiFile djangoFile = viewProvider.getPsi(viewProvider.getBaseLanguage());
    if (djangoFile == null) {
      return result;
    }
    TextRange range = outerElement.getTextRange();
    int offset = range.getStartOffset();
    while (offset < range.getEndOffset()) {
      PsiElement element = djangoFile.findElementAt(offset);
      if (element == null) {
        break;
      }
      while (element.getParent() != null && element.getParent() != djangoFile && range.contains(element.getParent().getTextRange())) {
        element = element.getParent();
      }
      if (range.contains(element.getTextRange())) {
        result.add(element);
      }
      offset = Math.max(offset + 1, element.getTextRange().getEndOffset());
    }
    return result;
  }
}
