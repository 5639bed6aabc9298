// Stand-in for the IDE host: a separator between actions of a group, with an optional title.
package com.intellij.openapi.actionSystem;

public class Separator extends AnAction {
  public Separator() {
  }

  public Separator(String text) {
    super(text);
  }

  private static final Separator INSTANCE = new Separator();

  public static Separator getInstance() {
    return INSTANCE;
  }

  public static Separator create() {
    return INSTANCE;
  }

  public static Separator create(String text) {
    return new Separator(text);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
