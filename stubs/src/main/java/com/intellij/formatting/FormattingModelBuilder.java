// Stand-in for the IDE host: a language's formatter (com.intellij.lang.formatter).
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

/**
 * Builds a language's formatting model; unlike the host's interface, getRangeAffectingIndent has
 * no default body here.
 */
public interface FormattingModelBuilder {
  FormattingModel createModel(PsiElement element, CodeStyleSettings settings);

  TextRange getRangeAffectingIndent(PsiFile file, int offset, ASTNode elementAtOffset);
}
