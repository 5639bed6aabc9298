/*
 * Picks wrap positions in Django template documents by taking the default strategy's choice and
 * moving it back to the start of any Django tag that contains it, so a tag is not split across
 * lines; -1 means no wrap is offered.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.openapi.editor.DefaultLineWrapPositionStrategy;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateLineWrapPositionStrategy extends DefaultLineWrapPositionStrategy {
  @Override
  public int calculateWrapPosition(@NotNull Document document,
                                   @Nullable Project project,
                                   int startOffset,
                                   int endOffset,
                                   int maxPreferredOffset,
                                   boolean allowToBeyondMaxPreferredOffset,
                                   boolean isSoftWrap) {
    PsiDocumentManager psiDocManager = PsiDocumentManager.getInstance(project);
    // Without a PSI manager or PSI file there is no tree to check, so wrapping is declined.
    if (psiDocManager == null) {
      return -1;
    }
    PsiFile psiFile = psiDocManager.getPsiFile(document);
    if (psiFile == null) {
      return -1;
    }

    int wrapPosition =
      super.calculateWrapPosition(document, project, startOffset, endOffset, maxPreferredOffset, allowToBeyondMaxPreferredOffset, isSoftWrap);

    PsiElement candidate = psiFile.findElementAt(wrapPosition);
    // No wrap is offered when nothing is found at the chosen position or it falls inside a
    // comment.
    if (candidate == null || candidate instanceof PsiComment) {
      return -1;
    }

    final PsiElement psiElement = PsiTreeUtil.getParentOfType(candidate, DjangoTagElementImpl.class);
    if (psiElement != null) {
      // For example, if the default picks 57 inside a tag spanning 50..70, the wrap moves to 50.
      wrapPosition = psiElement.getTextRange().getStartOffset();
    }
    return wrapPosition;
  }
}
