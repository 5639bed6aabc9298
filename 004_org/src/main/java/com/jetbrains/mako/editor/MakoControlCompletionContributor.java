/*
 * Offers Mako control-line keywords (if, for, while, def, plus end, elif and else forms) when the
 * caret is inside or right after a '%' control structure in a Mako file. fillCompletionVariants
 * finds the Mako-language leaf just before the caret and checks it with inControlStructure. It
 * narrows the matcher with getPrefix and decides whether every suggestion should carry a leading
 * '%'. Closing keywords come from two sources: the first child of the enclosing MakoControlBlock
 * and the previous sibling, both read through getControlType. getPrevSibling falls back to the
 * parent's previous sibling when the leaf has none.
 */
package com.jetbrains.mako.editor;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.MakoFileViewProvider;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoControlBlock;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Adds completions for Mako code blocks like % if etc.
 */
public class MakoControlCompletionContributor extends CompletionContributor {
  @NonNls private static final String IF_CONTROL = "if";
  @NonNls private static final String ELIF_CONTROL = "elif";
  @NonNls private static final String ELSE_CONTROL = "else";
  @NonNls private static final String FOR_CONTROL = "for";
  @NonNls private static final String WHILE_CONTROL = "while";
  @NonNls private static final String DEF_CONTROL = "def";
  @NonNls private static final String END_CONST = "end";
  /**
   * Opening keywords offered at every control position; end, elif and else forms are added only
   * from context.
   */
  public static final Set<String> PREDEFINED = new HashSet<String>();
  static {
    PREDEFINED.add(IF_CONTROL);
    PREDEFINED.add(FOR_CONTROL);
    PREDEFINED.add(WHILE_CONTROL);
    PREDEFINED.add(DEF_CONTROL);
  }

  @Override
  public void fillCompletionVariants(@NotNull final CompletionParameters parameters, @NotNull CompletionResultSet result) {
    final PsiFile file = parameters.getOriginalFile();
    final FileViewProvider provider = file.getViewProvider();
    if  (provider instanceof MakoFileViewProvider) {
      // Offset minus one selects the leaf that ends at the caret, the one just typed, rather than
      // the leaf starting after it.
      final PsiElement original = provider.findElementAt(parameters.getOffset() - 1, MakoLanguage.class);
      if (original != null && inControlStructure(original)) { // we're inside % sign
        final int offset = parameters.getOffset();
        // The prefix includes a leading '%', so typing "%fo" gives prefix "%fo" while "% fo" gives
        // "fo"; the default matcher is kept when nothing precedes the caret.
        String prefix = getPrefix(offset, file);
        if (prefix.length() > 0) {
          result = result.withPrefixMatcher(prefix);
        }
        // When the '%' is glued to the keyword ("%fo" does not start with "% ") or the leaf
        // directly follows a bare "%", suggestions become "%for" and the like, so they still match
        // a prefix that contains '%'.
        boolean pref = false;
        if (original.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE && !original.getText().startsWith("% ") ||
            original.getNode().getElementType() == MakoTokenTypes.TEMPLATE_CHARACTERS && "%".equals(getPrevSibling(original).getText())) {
          pref = true;
        }
        for (String tag : PREDEFINED) {
          result.addElement(LookupElementBuilder.create((pref ? "%" : "") + tag));
        }
        // The block's first child is its opening line, and its type gives the end form, e.g.
        // "endfor"; this is skipped while the caret is still on that opening line.
        final MakoControlBlock block = PsiTreeUtil.getParentOfType(original, MakoControlBlock.class);
        if (block != null) {
          final PsiElement firstChild = block.getFirstChild();
          String type = getControlType(firstChild);

          if (type != null && !StringUtil.isEmptyOrSpaces(type) && firstChild != original) {
            result.addElement(LookupElementBuilder.create((pref ? "%" : "") + END_CONST + type));
            if (IF_CONTROL.equals(type)) {
              result.addElement(LookupElementBuilder.create((pref ? "%" : "") + ELIF_CONTROL));
              result.addElement(LookupElementBuilder.create((pref ? "%" : "") + ELSE_CONTROL));
            }
          }
        }
        // Also derives suggestions from the control line just before the caret; elif and else
        // lines yield no end form, while an if line also yields elif and else.
        PsiElement prevElement = getPrevSibling(original);
        if (prevElement.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE) {
          String type = getControlType(prevElement);
          if (!ELIF_CONTROL.equals(type) && !ELSE_CONTROL.equals(type) && !StringUtil.isEmptyOrSpaces(type)) {
            result.addElement(LookupElementBuilder.create((pref ? "%" : "") + END_CONST + type));
          }
          if (IF_CONTROL.equals(type)) {
            result.addElement(LookupElementBuilder.create((pref ? "%" : "") + ELIF_CONTROL));
            result.addElement(LookupElementBuilder.create((pref ? "%" : "") + ELSE_CONTROL));
          }
        }
      }
    }
  }

  /**
   * Drops the first character (the '%') and trims, so "% for" gives "for"; text of length 0 or 1,
   * such as a lone "%", gives null.
   */
  public String getControlType(PsiElement element) {
    final String text = element.getText();
    if (text.length() > 1) {
      return text.substring(1).trim();
    }
    return null;
  }

  /**
   * True for a control-structure or control-end token, or for template text that directly follows
   * a control structure.
   */
  private static boolean inControlStructure(PsiElement original) {
    if (original.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE ||
        original.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE_END) {
      return true;
    }
    else if (original.getNode().getElementType() == MakoTokenTypes.TEMPLATE_CHARACTERS) {
      PsiElement prev = getPrevSibling(original);
      if (prev.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null when the element has no previous sibling and neither has its parent, or when it
   * has no parent.
   */
  private static PsiElement getPrevSibling(PsiElement original) {
    PsiElement prev = original.getPrevSibling();
    if (prev == null) {
      if (original.getParent() != null) {
        prev = original.getParent().getPrevSibling();
      }
    }
    return prev;
  }

  /**
   * Walks backward from the character before the caret over letters, digits and '%', building the
   * run in order; for "a %en" with the caret at the end the result is "%en".
   */
  private static String getPrefix(int offset, PsiFile file) {
    if (offset > 0) {
      --offset;
    }
    final String text = file.getText();
    StringBuilder prefixBuilder = new StringBuilder();
    while(offset >= 0 && (Character.isLetterOrDigit(text.charAt(offset)) || text.charAt(offset) == '%')) {
      prefixBuilder.insert(0, text.charAt(offset));
      --offset;
    }
    return prefixBuilder.toString();
  }
}
