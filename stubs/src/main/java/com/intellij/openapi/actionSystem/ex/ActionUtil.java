// Stand-in for the IDE host: performs an action as the host does.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public final class ActionUtil {
  private ActionUtil() {
  }

  /** Updates the action, then performs it when that leaves it enabled. */
  public static void performActionDumbAwareWithCallbacks(AnAction action, AnActionEvent event) {
    action.update(event);
    if (event.getPresentation().isEnabled()) action.actionPerformed(event);
  }
}
