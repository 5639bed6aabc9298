/*
 * Adds silent INFORMATION annotations that only set colors. Substitutions and code blocks get a
 * color without a range, so the builder's default range is used. Inside an attribute value, each
 * leaf element gets the attribute-value color, except parentheses, commas, equals signs and the
 * attribute delimiters.
 */
package com.jetbrains.mako.validation;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.highlighting.MakoSyntaxHighlighter;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.mako.psi.impl.MakoTagAttributeValue;
import com.jetbrains.python.PyTokenTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MakoHighlightingAnnotator extends MakoAnnotator {
  @Override
  public void visitMakoSubstitution(MakoSubstitution node) {
    getHolder().newSilentAnnotation(HighlightSeverity.INFORMATION).textAttributes(MakoSyntaxHighlighter.SUBSTITUTION).create();
  }

  @Override
  public void visitMakoCodeBlock(MakoCodeBlock node) {
    getHolder().newSilentAnnotation(HighlightSeverity.INFORMATION).textAttributes(EditorColors.INJECTED_LANGUAGE_FRAGMENT).create();
  }

  @Override
  public void visitMakoAttributeValue(MakoTagAttributeValue node) {
    // processElements visits the node and every descendant. Each call returns true, so the
    // traversal never stops early.
    PsiTreeUtil.processElements(node, new PsiElementProcessor() {
      @Override
      public boolean execute(@NotNull final PsiElement element) {
        final IElementType type = element.getNode().getElementType();
        final PsiElement[] children = getAllChildren(element);
        // Any element that has children is passed over, so only leaves are colored and no text
        // gets annotated at both the parent and the leaf level.
        if (children.length != 0) return true;
        final PsiElement child = element.getFirstChild();
        if (child != null && child.getTextRange().equals(element.getTextRange())) return true;
        // These punctuation and delimiter tokens keep their own coloring.
        if (type == PyTokenTypes.LPAR || type == PyTokenTypes.RPAR || type == PyTokenTypes.COMMA || type == PyTokenTypes.EQ ||
            type == MakoTokenTypes.ATTR_END_DELIM || type == MakoTokenTypes.ATTR_START_DELIM) {
          return true;
        }
        getHolder().newSilentAnnotation(HighlightSeverity.INFORMATION)
          .range(element)
          .textAttributes(MakoSyntaxHighlighter.ATTRIBUTE_VALUE)
          .create();
        return true;
      }
    });
  }

  /**
   * Builds the child array by following next-sibling links from the first child. It returns the
   * shared empty array when there is no first child.
   */
  public PsiElement @NotNull [] getAllChildren(PsiElement element) {
    PsiElement psiChild = element.getFirstChild();
    if (psiChild == null) return PsiElement.EMPTY_ARRAY;

    List<PsiElement> result = new ArrayList<>();
    while (psiChild != null) {
      result.add(psiChild);
      psiChild = psiChild.getNextSibling();
    }
    return PsiUtilCore.toPsiElementArray(result);
  }
}
