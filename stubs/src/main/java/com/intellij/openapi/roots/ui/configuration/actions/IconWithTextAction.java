// Stand-in for the IDE host: an action shown with its icon and text.
package com.intellij.openapi.roots.ui.configuration.actions;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

public abstract class IconWithTextAction extends AnAction {
  protected IconWithTextAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }
}
