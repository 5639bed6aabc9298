/*
 * Offers the global name "request" in code completion inside Chameleon template files. It looks up
 * the Chameleon token just before the caret and adds the entry only when that token is in an
 * unqualified reference, or is the token that opens a substitution or attribute expression. Files
 * with any other view provider are ignored.
 */
package com.jetbrains.pyramid.templates.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.file.ChameleonFileViewProvider;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonReferenceExpression;

import org.jetbrains.annotations.NotNull;

public class ChameleonGlobalsCompletionContributor extends CompletionContributor {
  public void fillCompletionVariants(@NotNull final CompletionParameters parameters, @NotNull CompletionResultSet result) {
    PsiFile file = parameters.getOriginalFile();
    FileViewProvider viewProvider = file.getViewProvider();

    if (viewProvider instanceof ChameleonFileViewProvider) {
      // Uses the character before the caret, since the caret sits just past the text being
      // completed.
      PsiElement chameleonElement = viewProvider.findElementAt(parameters.getOffset() - 1, ChameleonLanguage.class);
      if (chameleonElement == null) {
        return;
      }
      ASTNode chameleonNode = chameleonElement.getNode();
      // Null when the token is not inside a reference expression, which the check below treats the
      // same as a qualified reference.
      ChameleonReferenceExpression reference = PsiTreeUtil.getParentOfType(chameleonElement, ChameleonReferenceExpression.class);
      boolean atSubstitutionStart = chameleonNode != null
                                    && (chameleonNode.getElementType() == ChameleonTokenTypes.SUBSTITUTION_EXPR || chameleonNode.getElementType() == ChameleonTokenTypes.ATTR_START_DELIM);
      // Globals are offered only for unqualified references or right after a substitution start
      if ((reference == null || reference.isQualified()) && !atSubstitutionStart) {
        return;
      }

      // This is the only global offered; the result set's prefix matcher decides whether it is
      // shown.
      result.addElement(LookupElementBuilder.create("request").withIcon(PlatformIcons.VARIABLE_ICON));
    }
  }

}
