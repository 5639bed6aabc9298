/*
 * Completes Mako control keywords ("if", "for", "while", "def") and the matching end, "elif" and
 * "else" words. It runs only for Mako view providers, and only when the element left of the caret
 * is a control-structure token or template text right after a control structure. Suggestions come
 * from the fixed keyword set, from the enclosing control block and from each earlier control
 * structure among the previous siblings. All of them carry a leading "%" when the typed text
 * already has one.
 */
package com.jetbrains.mako.editor;

import com.google.common.collect.Sets;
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
import com.jetbrains.mako.psi.impl.MakoControlStructure;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoControlCompletionContributor extends CompletionContributor {

  /**
   * These keywords are offered in every control context; as a HashSet, their iteration order is
   * not fixed.
   */
  public static final Set<String> PREDEFINED = Sets.newHashSet();

  static {
    PREDEFINED.add("if");
    PREDEFINED.add("for");
    PREDEFINED.add("while");
    PREDEFINED.add("def");
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    final PsiFile file = parameters.getOriginalFile();
    FileViewProvider provider = file.getViewProvider();
    if (provider instanceof MakoFileViewProvider) {
      // Takes the element ending just before the caret from the Mako language tree of the original
      // file.
      PsiElement original = provider.findElementAt(parameters.getOffset() - 1, MakoLanguage.class);
      if (original != null && inControlStructure(original)) {
        int offset = parameters.getOffset();
        // An empty prefix keeps the default matcher.
        String prefix = getPrefix(offset, file);
        if (prefix.length() > 0) {
          result = result.withPrefixMatcher(prefix);
        }
        boolean preffix = false;
        // Decides whether suggestions need a leading "%". This holds for a control token typed
        // with no space after "%", e.g. "%wh", or for template text whose previous sibling is a
        // lone "%". In both cases the prefix includes "%", so "%while" matches "%wh".
        if ((original.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE && !original.getText().startsWith("% ")) ||
            (original.getNode().getElementType() == MakoTokenTypes.TEMPLATE_CHARACTERS && "%".equals(getPrevSibling(original).getText()))) {
          preffix = true;
        }
        for (String tag : PREDEFINED) {
          result.addElement(LookupElementBuilder.create((preffix ? "%" : "") + tag));
        }
        MakoControlBlock block = PsiTreeUtil.getParentOfType(original, MakoControlBlock.class);
        if (block != null) {
          String type = block.getType();
          // The first child of a block is its opening line, so end words are only offered further
          // inside. Inside an "if" block this adds "endif", "elif" and "else".
          if (type != null && !StringUtil.isEmptyOrSpaces(type) && block.getFirstChild() != original) {
            result.addElement(LookupElementBuilder.create((preffix ? "%" : "") + "end" + type));
            if ("if".equals(type)) {
              result.addElement(LookupElementBuilder.create((preffix ? "%" : "") + "elif"));
              result.addElement(LookupElementBuilder.create((preffix ? "%" : "") + "else"));
            }
          }
        }
        // Walks back through earlier control structures at the same level. It adds "end" plus the
        // type for each one except "elif" and "else", and adds "elif" and "else" after each "if".
        MakoControlStructure structure = PsiTreeUtil.getPrevSiblingOfType(getPrevSibling(original), MakoControlStructure.class);
        while (structure != null) {
          String type = structure.getType();
          if (!"elif".equals(type) && !"else".equals(type) && !StringUtil.isEmptyOrSpaces(type)) {
            result.addElement(LookupElementBuilder.create((preffix ? "%" : "") + "end" + type));
          }
          if ("if".equals(structure.getType())) {
            result.addElement(LookupElementBuilder.create((preffix ? "%" : "") + "elif"));
            result.addElement(LookupElementBuilder.create((preffix ? "%" : "") + "else"));
          }
          structure = PsiTreeUtil.getPrevSiblingOfType(structure, MakoControlStructure.class);
        }
      }
    }
  }

  /**
   * The template-text case covers a caret in plain text right after a control structure.
   */
  private static boolean inControlStructure(PsiElement original) {
    if (original.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE || original.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE_END) {
      return true;
    }
    else if (original.getNode().getElementType() == MakoTokenTypes.TEMPLATE_CHARACTERS) {
      PsiElement prev = getPrevSibling(original);
      if (prev instanceof MakoControlStructure) {
        return true;
      }
    }
    return false;
  }

  /**
   * When the element is first in its parent, this falls back to the parent's previous sibling, so
   * a token at the start of a composite still reaches the structure before it. The result can be
   * null.
   */
  private static PsiElement getPrevSibling(PsiElement original) {
    PsiElement prev = original.getPrevSibling();
    if (prev == null && original.getParent() != null) {
      prev = original.getParent().getPrevSibling();
    }
    return prev;
  }

  /**
   * Unlike the word scan in the other contributor, this one accepts "%" and reads down to index 0.
   * For "%wh" with offset 3 it gives "%wh".
   */
  private static String getPrefix(int offset, PsiFile file) {
    if (offset > 0) {
      offset--;
    }
    String text = file.getText();
    StringBuilder prefixBuilder = new StringBuilder();
    while (
      offset >= 0 && (Character.isLetterOrDigit(text.charAt(offset)) || text.charAt(offset) == '%')
      )
    {
      prefixBuilder.insert(0, text.charAt(offset));
      offset--;
    }
    return prefixBuilder.toString();
  }

}
