// Stand-in for the IDE host: a modal dialog with OK and Cancel; with no window it is not shown and ends cancelled.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.*;

public abstract class DialogWrapper {
  private boolean myOK;

  protected DialogWrapper(Project project) {
  }

  protected void init() {
  }

  public void setTitle(String title) {
  }

  protected abstract JComponent createCenterPanel();

  protected ValidationInfo doValidate() {
    return null;
  }

  public void show() {
    myOK = false;
  }

  public boolean isOK() {
    return myOK;
  }
}
