// Stand-in for the IDE host: opens a help topic (there is no help here).
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class ContextHelpAction extends AnAction {
  private final String myHelpId;

  public ContextHelpAction(String helpId) {
    super("Help");
    myHelpId = helpId;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
