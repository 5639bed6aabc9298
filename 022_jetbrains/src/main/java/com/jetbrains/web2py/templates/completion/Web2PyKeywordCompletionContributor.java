/*
 * Adds keyword completions in web2py templates when the caret follows a tag-start token. The
 * web2py keywords in PREDEFINED are offered there, and the Python keywords in PREDEFINED_PYTHON
 * are added only when the element is not inside a Web2PyTag. Both sets are filled once in the
 * static block and are public and mutable. Every suggestion is bold and carries the same priority.
 */
package com.jetbrains.web2py.templates.completion;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.file.Web2PyFileViewProvider;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyTag;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Web2PyKeywordCompletionContributor extends CompletionContributor {
  /**
   * Keywords specific to web2py templates, offered right after a tag start.
   */
  public static final Set<String> PREDEFINED = Sets.newHashSet();
  public static final Set<String> PREDEFINED_PYTHON = Sets.newHashSet();
  /**
   * One priority for both sets, so web2py and Python keywords rank alike.
   */
  private static final int KEYWORD_PRIORITY = 1;

  static {
    PREDEFINED.add("end");
    PREDEFINED.add("block");
    PREDEFINED.add("super");
    PREDEFINED.add("extend");
    PREDEFINED.add("include");


    PREDEFINED_PYTHON.add("for");
    PREDEFINED_PYTHON.add("if");
    PREDEFINED_PYTHON.add("elif");
    PREDEFINED_PYTHON.add("else");
    PREDEFINED_PYTHON.add("pass");
    PREDEFINED_PYTHON.add("try");
    PREDEFINED_PYTHON.add("except");
    PREDEFINED_PYTHON.add("finally");
    PREDEFINED_PYTHON.add("def");
    PREDEFINED_PYTHON.add("return");
    PREDEFINED_PYTHON.add("while");
    PREDEFINED_PYTHON.add("continue");
  }

  @Override
  public void fillCompletionVariants(@NotNull final CompletionParameters parameters, @NotNull final CompletionResultSet result) {

    final PsiFile file = parameters.getOriginalFile();
    final FileViewProvider provider = file.getViewProvider();
    if (provider instanceof Web2PyFileViewProvider) {
      // Offset minus one looks at the character just before the caret, in the web2py tree of the
      // view provider rather than any other language tree of the same file.
      PsiElement original = provider.findElementAt(parameters.getOffset() - 1, Web2PyLanguage.class);
      if (original != null) {
        PsiElement prev = PsiTreeUtil.prevLeaf(original);
        Web2PyTag containingTag = PsiTreeUtil.getParentOfType(original, Web2PyTag.class);

        // True when the caret token directly follows a tag start, for example a partly typed word
        // after the opening of a tag; prevLeaf gives null at the file's first leaf.
        boolean startTagSequence = prev != null && prev.getNode().getElementType() == Web2PyTokenTypes.WEB2PY_TAG_START;
        IElementType elementType = original.getNode().getElementType();
        // Also covers a caret right at the tag-start token itself, before any word is typed.
        if (elementType == Web2PyTokenTypes.WEB2PY_TAG_START || startTagSequence) {
          for (String tag : PREDEFINED) {
            result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(tag).bold(), KEYWORD_PRIORITY));
          }
        }

        // Python keywords are offered only outside of web2py tags
        if (containingTag == null && (elementType == Web2PyTokenTypes.WEB2PY_TAG_START || startTagSequence)) {
          for (String tag : PREDEFINED_PYTHON) {
            result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(tag).bold(), KEYWORD_PRIORITY));
          }
        }
      }
    }
  }
}
