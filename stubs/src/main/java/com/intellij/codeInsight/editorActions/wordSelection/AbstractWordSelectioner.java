// Stand-in for the IDE host: the base of the select-word (extend selection) handlers.
package com.intellij.codeInsight.editorActions.wordSelection;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWordSelectioner {
  public abstract boolean canSelect(PsiElement e);

  public List<TextRange> select(PsiElement e, CharSequence editorText, int cursorOffset, Editor editor) {
    return new ArrayList<>();
  }
}
