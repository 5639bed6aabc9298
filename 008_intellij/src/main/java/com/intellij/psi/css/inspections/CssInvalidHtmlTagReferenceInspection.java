/*
 * Flags CSS type selectors whose name is not a known element, and offers to rewrite the name as an
 * id or class selector. For each suitable selector, the visitor reduces the text to a bare name
 * and walks down to the narrowest node that holds it, so the highlight covers only that name. It
 * then asks CssDescriptorsUtil whether the name is a possible selector.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssInvalidHtmlTagReferenceInspection extends CssBaseInspection {
  @NonNls public static final String SHORT_NAME = "CssInvalidHtmlTagReferenceInspection";

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return CssBundle.message("invalid.css.selector");
  }

  @NotNull
  @Override
  public String getShortName() {
    return SHORT_NAME;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new UnknownTagVisitor(holder);
  }

  private static class UnknownTagVisitor extends CssElementVisitor {
    private final ProblemsHolder myHolder;

    public UnknownTagVisitor(final ProblemsHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitCssSelector(CssSelector selector) {
      if (!isSuitableElement(selector)) return;

      String text = selector.getText();
      // Class and id selectors do not name elements, so they are never checked.
      if (text.startsWith(".") || text.startsWith("#")) return;
      // Any '*' or non-identifier character ends the check, so "div" or "myTag" go on while
      // "div.a", "*" and "my-tag" stop here.
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        if (c != '*' && Character.isJavaIdentifierPart(c)) continue;
        return;
      }

      // Cuts the text at the earliest of '[', ':' or ']', keeping all of it when none occurs.
      char[] suffixChars = new char[]{'[', ':', ']'};
      int prefixLength = text.length();
      for (char c : suffixChars) {
        int position = text.indexOf(c);
        if (position != -1) {
          prefixLength = Math.min(prefixLength, position);
        }
      }
      text = text.substring(0, prefixLength).trim();

      // Descends to a child whose text contains the name; when several do, the last wins, and the
      // walk stops at an exact match or a node with no such child.
      PsiElement element = selector;
      while (!element.getText().equals(text)) {
        boolean found = false;
        for (PsiElement child : element.getChildren()) {
          if (child.getText().contains(text)) {
            element = child;
            found = true;
          }
        }
        if (!found) break;
      }
      String message = CssBundle.message("css.selector.matches.unknown.element", text);
      // An empty target node gets no highlight.
      if (element.getTextLength() > 0 && !CssDescriptorsUtil.isPossibleSelector(text, selector)) {
        myHolder.registerProblem(element, message, ProblemHighlightType.ERROR,
                                 new CssReplaceHtmlTagReferenceWithIdIntentionAction(text),
                                 new CssReplaceHtmlTagReferenceWithClassIntentionAction(text));
      }
    }
  }
}
