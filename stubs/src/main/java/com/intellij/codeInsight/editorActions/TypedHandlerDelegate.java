// Stand-in for the IDE host: a language's reaction to a typed character (com.intellij.typedHandler).
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class TypedHandlerDelegate {
  public enum Result { STOP, CONTINUE, DEFAULT }

  /** Before the character goes into the document. */
  public Result beforeCharTyped(char c, Project project, Editor editor, PsiFile file, FileType fileType) {
    return Result.CONTINUE;
  }

  /** After the character went into the document. */
  public Result charTyped(char c, Project project, Editor editor, PsiFile file) {
    return Result.CONTINUE;
  }
}
