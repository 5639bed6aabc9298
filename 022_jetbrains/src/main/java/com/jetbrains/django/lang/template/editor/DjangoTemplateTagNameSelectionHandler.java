/*
 * Adds a selection step for Django tag elements: when the element under the caret is one,
 * extend-selection offers exactly its full text range.
 */
package com.jetbrains.django.lang.template.editor;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.editorActions.wordSelection.AbstractWordSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;

import java.util.List;

public class DjangoTemplateTagNameSelectionHandler extends AbstractWordSelectioner {
  public boolean canSelect(final PsiElement e) {
    return e instanceof DjangoTagElementImpl;
  }

  public List<TextRange> select(final PsiElement e, final CharSequence editorText, final int cursorOffset, final Editor editor) {
    List<TextRange> result = Lists.newArrayList();
    // The cast relies on canSelect accepting only DjangoTagElementImpl instances.
    final DjangoTagElementImpl startTag = (DjangoTagElementImpl)e;
    result.add(startTag.getTextRange());
    return result;
  }

}
