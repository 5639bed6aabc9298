/*
 * Adds purely visual info annotations to Mako PSI elements. Substitutions get the substitution
 * colour and code blocks get the injected-language fragment attributes. Tag attribute values are
 * walked element by element, and only leaf elements that are not punctuation or attribute
 * delimiters are coloured. getAllChildren decides which elements count as leaves. No message is
 * attached to any annotation; each one exists only to carry text attributes.
 */
package com.jetbrains.mako.validation;

import com.intellij.lang.annotation.Annotation;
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
    // A null message makes the annotation cosmetic, so it carries only the text attributes set on
    // the next line.
    Annotation ann = getHolder().createInfoAnnotation(node, null);
    ann.setTextAttributes(MakoSyntaxHighlighter.SUBSTITUTION);
  }

  @Override
  public void visitMakoCodeBlock(MakoCodeBlock node) {
    Annotation ann = getHolder().createInfoAnnotation(node, null);
    ann.setTextAttributes(EditorColors.INJECTED_LANGUAGE_FRAGMENT);
  }

  @Override
  public void visitMakoAttributeValue(MakoTagAttributeValue node) {
    // processElements visits the value element and all of its descendants. The callback returns
    // true on every path, so the walk never stops early.
    PsiTreeUtil.processElements(node, new PsiElementProcessor() {
      public boolean execute(@NotNull PsiElement element) {
        IElementType type = element.getNode().getElementType();
        PsiElement[] children = getAllChildren(element);
        // Any element with at least one child is left uncoloured here. Its leaf descendants are
        // reached by the same walk and coloured individually.
        if (children.length != 0) {
          return true;
        } else {
          PsiElement child = element.getFirstChild();
          // skip elements with children (substitutions for example)
          if (child != null && child.getTextRange().equals(element.getTextRange())) {
            return true;
          }
          // highlight everything except punctuation and attribute delimiters
          if (type != PyTokenTypes.LPAR && type != PyTokenTypes.RPAR && type != PyTokenTypes.COMMA &&
              type != PyTokenTypes.EQ && type != MakoTokenTypes.ATTR_END_DELIM   && type != MakoTokenTypes.ATTR_START_DELIM) {
            // Every other leaf gets ATTRIBUTE_VALUE. Parentheses, commas, '=' and the attribute
            // start and end delimiters keep their default look.
            Annotation ann = getHolder().createInfoAnnotation(element, null);
            ann.setTextAttributes(MakoSyntaxHighlighter.ATTRIBUTE_VALUE);
          }
        }
        return true;
      }
    });
  }

  /**
   * Lists an element's direct children by following getNextSibling from the first child, so every
   * direct child appears in source order. Children x, y, z yield [x, y, z]. A childless element
   * yields the shared empty array instead of a new list.
   */
  @NotNull
  public PsiElement[] getAllChildren(PsiElement element) {
    PsiElement psiChild = element.getFirstChild();
    if (psiChild == null) {
      PsiElement[] result = PsiElement.EMPTY_ARRAY;
      return result;
    }
    final List<PsiElement> result = new ArrayList<PsiElement>();
    while (psiChild != null) {
      result.add(psiChild);
      psiChild = psiChild.getNextSibling();
    }
    PsiElement[] result1 = PsiUtilCore.toPsiElementArray(result);
    return result1;
  }
}
