// Stand-in for the IDE host: the expand control of a one-line editor field (none is drawn here).
package com.intellij.ui;

public class ExpandableEditorSupport {
  public ExpandableEditorSupport(EditorTextField field) {
  }
}
