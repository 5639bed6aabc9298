// Stand-in for the IDE host: a mark in the editor's gutter, with its icon, tooltip and click action
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
  public enum Alignment { LEFT, RIGHT, CENTER }

  public abstract javax.swing.Icon getIcon();
  public com.intellij.openapi.actionSystem.AnAction getClickAction() { return null; }
  public String getTooltipText() { return null; }
}
