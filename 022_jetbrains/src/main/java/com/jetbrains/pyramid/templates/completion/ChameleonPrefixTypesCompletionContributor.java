/*
 * Completes Chameleon expression prefixes such as "python:" or "not:" at the start of a
 * substitution or attribute expression. It takes the Chameleon token before the caret. When that
 * token is in an unqualified reference, it switches to the token that precedes the reference, so a
 * partly typed word still counts as being at the start. Entries are added only when the token
 * finally chosen opens a substitution or attribute expression.
 */
package com.jetbrains.pyramid.templates.completion;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.file.ChameleonFileViewProvider;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonReferenceExpression;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ChameleonPrefixTypesCompletionContributor extends CompletionContributor {
  /**
   * A hash set, so iteration order is not fixed; each entry is offered with a trailing colon
   * appended.
   */
  public static final Set<String> PREFIX_TYPES = Sets.newHashSet();
  static {
    PREFIX_TYPES.add("exists");
    PREFIX_TYPES.add("import");
    PREFIX_TYPES.add("load");
    PREFIX_TYPES.add("not");
    PREFIX_TYPES.add("python");
    PREFIX_TYPES.add("string");
    PREFIX_TYPES.add("structure");
  }

  /**
   * All prefixes share this priority, which ranks them together above entries that carry none.
   */
  private static final int KEYWORD_PRIORITY = 1;

  public void fillCompletionVariants(@NotNull final CompletionParameters parameters, @NotNull CompletionResultSet result) {
    PsiFile file = parameters.getOriginalFile();
    FileViewProvider viewProvider = file.getViewProvider();

    if (viewProvider instanceof ChameleonFileViewProvider) {
      PsiElement chameleonElement = viewProvider.findElementAt(parameters.getOffset() - 1, ChameleonLanguage.class);
      if (chameleonElement == null) {
        return;
      }

      ASTNode chameleonNode = chameleonElement.getNode();
      ChameleonReferenceExpression reference = PsiTreeUtil.getParentOfType(chameleonElement, ChameleonReferenceExpression.class);
      // For an unqualified reference, look at the token that precedes it
      if (reference != null && !reference.isQualified()) {
        final PsiElement prevSibling = reference.getPrevSibling();
        if (prevSibling != null) {
          // From here on, the token tested is the one before the reference, not the reference's
          // own token.
          chameleonNode = prevSibling.getNode();
        }
      }
      // Any other token, or a missing AST node, means the caret is not at the start of an
      // expression.
      if (chameleonNode == null || (chameleonNode.getElementType() != ChameleonTokenTypes.SUBSTITUTION_EXPR && chameleonNode.getElementType() != ChameleonTokenTypes.ATTR_START_DELIM)) {
        return;
      }

      for(final String prefix: PREFIX_TYPES) {
        result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(prefix + ":"), KEYWORD_PRIORITY));
      }
    }
  }
}
