/*
 * Flags a web2py tag with nothing between its start and end tokens as an error, and places the
 * annotation on the end token.
 */
package com.jetbrains.web2py.templates.highlighting;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyTag;

import org.jetbrains.annotations.NotNull;

public class Web2PyAnnotator implements Annotator {

  @Override
  public void annotate(final @NotNull PsiElement psiElement, final @NotNull AnnotationHolder holder) {
    // report empty tag
    if (psiElement instanceof Web2PyTag) {
      PsiElement startToken = psiElement.getFirstChild();
      if (startToken.getNode().getElementType() == Web2PyTokenTypes.WEB2PY_TAG_START) {
        // Only the sibling right after the start token is checked, so a whitespace element or any
        // other token between the two means the tag is not reported.
        PsiElement endToken = startToken.getNextSibling();
        // The null check covers a tag made of a start token alone.
        if (endToken != null && endToken.getNode().getElementType() == Web2PyTokenTypes.WEB2PY_TAG_END)
          holder.newAnnotation(HighlightSeverity.ERROR, PythonProBundle.message("python.web2py.error.empty.tag")).range(endToken).create();
      }
    }
  }

}
