// Stand-in for the IDE host: a welcome-screen action that offers the actions it fills in; a single one is performed at once when asked to.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public abstract class WelcomePopupAction extends AnAction {
  protected abstract void fillActions(DefaultActionGroup group);

  protected abstract String getTextForEmpty();

  protected abstract String getCaption();

  protected abstract boolean isSilentlyChooseSingleOption();

  @Override
  public void actionPerformed(AnActionEvent e) {
    DefaultActionGroup group = new DefaultActionGroup();
    fillActions(group);
    AnAction[] actions = group.getChildren(e);
    if (actions.length == 1 && isSilentlyChooseSingleOption()) {
      actions[0].actionPerformed(e);
    }
  }
}
