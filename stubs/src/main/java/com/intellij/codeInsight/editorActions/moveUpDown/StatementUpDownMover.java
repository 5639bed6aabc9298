// Stand-in for the IDE host: moves statements up and down (com.intellij.statementUpDownMover).
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public abstract class StatementUpDownMover {
  /**
   * Two ranges only; the IDE's MoveInfo also offers prohibitMove.
   */
  public static class MoveInfo {
    public LineRange toMove;
    public LineRange toMove2;
  }

  public abstract boolean checkAvailable(Editor editor, PsiFile file, MoveInfo info, boolean down);

  public void beforeMove(Editor editor, MoveInfo info, boolean down) {
  }

  public void afterMove(Editor editor, PsiFile file, MoveInfo info, boolean down) {
  }
}
