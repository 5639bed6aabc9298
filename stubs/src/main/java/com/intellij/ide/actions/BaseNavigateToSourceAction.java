// Stand-in for the IDE host: the action that goes to the source of the selected navigatables.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAware;
import com.intellij.pom.Navigatable;

public abstract class BaseNavigateToSourceAction extends AnAction implements DumbAware {
  private final boolean myFocusEditor;

  protected BaseNavigateToSourceAction(boolean focusEditor) {
    myFocusEditor = focusEditor;
  }

  @Override
  public void update(AnActionEvent e) {
    Navigatable[] navigatables = getNavigatables(e.getDataContext());
    e.getPresentation().setEnabled(navigatables != null && navigatables.length > 0);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Navigatable[] navigatables = getNavigatables(e.getDataContext());
    if (navigatables == null) return;
    for (Navigatable navigatable : navigatables) {
      if (navigatable.canNavigateToSource()) navigatable.navigate(myFocusEditor);
    }
  }

  protected Navigatable[] getNavigatables(DataContext dataContext) {
    return dataContext.getData(CommonDataKeys.NAVIGATABLE_ARRAY);
  }
}
