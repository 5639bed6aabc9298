/*
 * Extends HTML-style selection growth to Django template tags. It starts from the HTML
 * selectioner's ranges and finds the enclosing tag, or else an opening tag before the caret. It
 * gathers the tags opened up to that point, plus the tag itself if it is an opening tag. It then
 * adds one range between each opening tag and each matching end tag found after it.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.editorActions.HtmlSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.model.TagLibrary;
import com.jetbrains.django.util.DjangoTemplateUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateTagSelectionHandler extends HtmlSelectioner {
  @Override
  public boolean canSelect(PsiElement e) {
    // Applies to any element in a file whose view provider has a Django template tree.
    return e.getContainingFile().getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE) != null;
  }

  @Override
  public List<TextRange> select(PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    List<TextRange> result = super.select(e, editorText, cursorOffset, editor);

    DjangoTagElementImpl tag = (DjangoTagElementImpl)PsiTreeUtil.getParentOfType(e, DjangoTagElementImpl.class);
    if (tag == null) {
      tag = findClosestOpenDjangoTagBeforeCursor(e, cursorOffset, null);
    } else {
      // The enclosing tag's own range is added only when the caret is inside one; a tag found by
      // the before-caret search adds only paired ranges.
      result.add(tag.getTextRange());
    }
    if (tag != null) {
      DjangoTagName name = DjangoTemplateUtil.getTagNameElement(tag);
      List<DjangoTagName> open = DjangoTemplateUtil.getOpenedTags(tag);
      if (!DjangoTemplateUtil.isEndTag(name)) {
        DjangoTagName tagName = DjangoTemplateUtil.getTagNameElement(tag);
        if (tagName != null) {
          open.add(0, tagName);
        }
        // For an opening tag, end tags are searched from its next tag sibling onward.
        tag = (DjangoTagElementImpl)PsiTreeUtil.getNextSiblingOfType(tag, DjangoTagElementImpl.class);
      }
      List<DjangoTagElementImpl> endTags = DjangoTemplateUtil.getEndTags(tag);
      // After a match at j, i moves to j+1, so later open tags in the list start their search
      // after the last matched end tag.
      int i = 0;
      for (DjangoTagName openTag : open) {
        for (int j = i; j < endTags.size(); j++) {
          final DjangoTagElementImpl closeTag = endTags.get(j);
          if (TagLibrary.isCloseTagFor(DjangoTemplateUtil.getTagName(closeTag), openTag.getTagName())) {
            pair(result, (DjangoTagElementImpl)PsiTreeUtil.getParentOfType(openTag, DjangoTagElementImpl.class), closeTag);
            i = j+1;
          }
        }
      }
    }
    return result;
  }

  private static DjangoTagElementImpl findClosestOpenDjangoTagBeforeCursor(final PsiElement e, final int cursorOffset, DjangoTagElementImpl tag) {
    PsiElement[] tags = DjangoTemplateUtil.findElementsBeforeOfType(
        e.getContainingFile().getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE), cursorOffset, DjangoTagElementImpl.class);
    // The passed-in tag is returned when the helper finds no earlier tag elements.
    if (tags == null) {
      return tag;
    }
    int min = Integer.MAX_VALUE;
    for (PsiElement el: tags) {
      if (!DjangoTemplateUtil.isEndTag(DjangoTemplateUtil.getTagNameElement((DjangoTagElementImpl)el))
          && cursorOffset - el.getTextOffset() < min) {
        tag = (DjangoTagElementImpl)el;
      }
    }
    return tag;
  }

  private static void pair(List<TextRange> result, final DjangoTagElementImpl openTag, final DjangoTagElementImpl closeTag) {
    result.add(DjangoTemplateUtil.betweenTags(openTag, closeTag));
  }
}
