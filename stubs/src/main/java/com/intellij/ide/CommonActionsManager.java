// Stand-in for the IDE host: the common tree actions.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JComponent;

/**
 * Its Collapse All action is enabled only while the expander can collapse, and the component
 * argument is not used here.
 */
public class CommonActionsManager {
  private static final CommonActionsManager INSTANCE = new CommonActionsManager();

  public static CommonActionsManager getInstance() {
    return INSTANCE;
  }

  public AnAction createCollapseAllAction(TreeExpander expander, JComponent component) {
    return new AnAction("Collapse All") {
      @Override
      public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(expander.canCollapse());
      }

      @Override
      public void actionPerformed(AnActionEvent e) {
        expander.collapseAll();
      }
    };
  }
}
