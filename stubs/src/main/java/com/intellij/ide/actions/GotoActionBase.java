// Stand-in for the IDE host: the base of the actions that open a choose-by-name popup.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.psi.PsiElement;

public abstract class GotoActionBase extends AnAction {
  /** The class of the action whose popup is open. */
  protected static Class<?> myInAction;

  @Override
  public final void actionPerformed(AnActionEvent e) {
    myInAction = getClass();
    gotoActionPerformed(e);
  }

  protected abstract void gotoActionPerformed(AnActionEvent e);

  /** The element the popup starts from: the file of the event. */
  protected static PsiElement getPsiContext(AnActionEvent e) {
    return e.getData(CommonDataKeys.PSI_FILE);
  }
}
