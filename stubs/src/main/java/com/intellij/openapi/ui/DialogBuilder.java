// Stand-in for the IDE host: builds a modal dialog around a panel; with no display here it is not shown and not accepted.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public class DialogBuilder {
  private String myTitle;
  private JComponent myCenterPanel;

  public DialogBuilder() {
  }

  public DialogBuilder(com.intellij.openapi.project.Project project) {
  }

  public JComponent getCenterPanel() {
    return myCenterPanel;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public DialogBuilder title(String title) {
    myTitle = title;
    return this;
  }

  public void addOkAction() {
  }

  public void addCancelAction() {
  }

  public DialogBuilder setCenterPanel(JComponent panel) {
    myCenterPanel = panel;
    return this;
  }

  public boolean showAndGet() {
    return false;
  }
}
