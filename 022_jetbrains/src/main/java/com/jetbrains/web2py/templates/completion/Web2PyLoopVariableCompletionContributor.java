/*
 * Suggests loop variable names in web2py templates. It runs only when the character before the
 * caret belongs to a Web2PyExprReference or is a Python '=' token. It then scans every tag named
 * "for" in the whole file, not only the loops around the caret, and offers the name of each
 * reference expression found in them, with a variable icon.
 */
package com.jetbrains.web2py.templates.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.file.Web2PyFileViewProvider;
import com.jetbrains.web2py.templates.psi.Web2PyReferenceExpression;
import com.jetbrains.web2py.templates.psi.Web2PyTag;
import com.jetbrains.web2py.templates.ref.Web2PyExprReference;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class Web2PyLoopVariableCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    final PsiFile file = parameters.getOriginalFile();
    final FileViewProvider provider = file.getViewProvider();
    if (provider instanceof Web2PyFileViewProvider) {
      // Both lookups use the character before the caret in the web2py tree, so typing right after
      // '=' or inside an expression both trigger.
      PsiReference reference = provider.findReferenceAt(parameters.getOffset() - 1, Web2PyLanguage.INSTANCE);
      PsiElement element = provider.findElementAt(parameters.getOffset() - 1, Web2PyLanguage.INSTANCE);
      if (reference instanceof Web2PyExprReference || element != null && element.getNode().getElementType() == PyTokenTypes.EQ) {
        // findChildrenOfType searches all descendants, so nested "for" tags are found too.
        Collection<Web2PyTag> tags = PsiTreeUtil.findChildrenOfType(file, Web2PyTag.class);
        for (Web2PyTag tag : tags) {
          if ("for".equals(tag.getName())) {
            // Takes every reference expression in the loop tag, so names used in the iterated
            // expression are offered alongside the loop targets.
            Collection<Web2PyReferenceExpression> children = PsiTreeUtil
                    .findChildrenOfType(tag, Web2PyReferenceExpression.class);
            for (Web2PyReferenceExpression child : children) {
              String name = child.getName();
              // Elements without a name give no suggestion.
              if (name != null) {
                result.addElement(LookupElementBuilder.create(name).withIcon(PlatformIcons.VARIABLE_ICON));
              }
            }
          }
        }
      }
    }
  }
}
