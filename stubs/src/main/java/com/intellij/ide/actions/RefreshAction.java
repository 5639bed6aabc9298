// Stand-in for the IDE host: a refresh action.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

public abstract class RefreshAction extends AnAction {
  public RefreshAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public void registerShortcutOn(javax.swing.JComponent component) {
  }
}
