// Stand-in for the IDE host: an action that opens the Search Everywhere popup on a tab.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class SearchEverywhereBaseAction extends AnAction {
  @Override
  public void update(AnActionEvent event) {
    event.getPresentation().setEnabled(event.getProject() != null);
  }

  /** The popup: the host has no Search Everywhere window here, so nothing is shown. */
  protected void showInSearchEverywherePopup(String searchProviderID, AnActionEvent event, boolean useEditorSelection,
                                             boolean sendStatistics) {
  }
}
