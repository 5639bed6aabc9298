/*
 * Offers closing-tag names while the user types inside an unfinished Django comment or verbatim
 * block. For the element at the caret, it checks the token type and then asks the string helper
 * whether the caret follows a tag opening. If so, it narrows the result set to the partial tag
 * name typed there and adds the matching end name.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.util.DjangoStringUtil;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(@NotNull final CompletionParameters parameters,
                                      @NotNull final CompletionResultSet result) {
    final int startOffset = parameters.getOffset();
    final PsiElement insertedElement = parameters.getPosition();
    // The getNode() check guards isComment and isVerbatim, which read the node's element type
    // without a null check.
    if (insertedElement.getNode() != null && isComment(insertedElement) && isAfterTagStart(insertedElement, startOffset)) {
      final CompletionResultSet endCommentCompletion = result.withPrefixMatcher(
        findTagNamePrefix(insertedElement, startOffset));

      endCommentCompletion.addElement(LookupElementBuilder.create("endcomment"));
    }

    // This is checked separately from the comment case, not as an else branch, so an element that
    // matched both would get both suggestions.
    if (insertedElement.getNode() != null && isVerbatim(insertedElement) && isAfterTagStart(insertedElement, startOffset)) {
      final CompletionResultSet endCommentCompletion = result.withPrefixMatcher(
        findTagNamePrefix(insertedElement, startOffset));

      endCommentCompletion.addElement(LookupElementBuilder.create("endverbatim"));
    }
  }

  private static boolean isComment(@NotNull final PsiElement insertedElement) {
    return DjangoTemplateTokenTypes.BLOCK_COMMENT_TOKENS.contains(insertedElement.getNode().getElementType());
  }

  private static boolean isVerbatim(@NotNull final PsiElement insertedElement) {
    return DjangoTemplateTokenTypes.DJANGO_UNCLOSED_VERBATIM == insertedElement.getNode().getElementType();
  }

  private static String findTagNamePrefix(final PsiElement insertedElement, final int offset) {
    if (insertedElement == null) {
      return "";
    }

    final String text = insertedElement.getText();
    // Turns the caret's offset in the document into an offset within the element's text, e.g.
    // caret 120 in an element starting at 100 gives 20.
    final int offsetInElement = offset - insertedElement.getTextRange().getStartOffset();

    return DjangoStringUtil.findTagNamePrefix(text, offsetInElement);
  }

  /**
   * A null element never counts as being after a tag start.
   */
  private static boolean isAfterTagStart(final PsiElement insertedElement, final int offset) {
    if (insertedElement == null) {
      return false;
    }

    final String text = insertedElement.getText();
    final int offsetInElement = offset - insertedElement.getTextRange().getStartOffset();

    return DjangoStringUtil.isAfterTagStart(text, offsetInElement);
  }
}
