// Stand-in for the IDE host: performs an action found by "Find Action" in the context of a component.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class GotoActionAction {
  /** Performs the action with the event's data, as the host does when its update leaves it enabled. */
  public static void performAction(Object element, java.awt.Component component, AnActionEvent e) {
    if (!(element instanceof AnAction action)) return;
    AnActionEvent event = new AnActionEvent(e.getDataContext(), action.getTemplatePresentation().clone(), e.getPlace());
    action.update(event);
    if (event.getPresentation().isEnabled()) action.actionPerformed(event);
  }
}
