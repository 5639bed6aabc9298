// Stand-in for the IDE host: the settings panel that lists a tool manager's tools and edits one in a dialog.
package com.intellij.tools;

import javax.swing.JPanel;

public abstract class BaseToolsPanel<T extends Tool> extends JPanel {
  protected abstract BaseToolManager<T> getToolManager();

  protected abstract ToolEditorDialog createToolEditorDialog(String groupName);
}
