// Stand-in for the IDE host: an action with an on/off state.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class ToggleAction extends AnAction {
  protected ToggleAction() {
  }

  protected ToggleAction(String text) {
    super(text);
  }

  protected ToggleAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected ToggleAction(java.util.function.Supplier<String> text, java.util.function.Supplier<String> description, Icon icon) {
    super(text.get(), description.get(), icon);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    // Only flips the state; IntelliJ's ToggleAction also marks the presentation selected.
    setSelected(e, !isSelected(e));
  }
}
