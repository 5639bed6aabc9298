// Stand-in for the IDE host: a separator between actions of a group, with an optional title.
package com.intellij.openapi.actionSystem;

public class Separator extends AnAction {
  public Separator() {
  }

  public Separator(String text) {
    super(text);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
