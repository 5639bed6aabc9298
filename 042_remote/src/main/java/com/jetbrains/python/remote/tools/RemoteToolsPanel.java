/*
 * Settings panel for remote tools: it reads them through the remote tool manager singleton and
 * edits a group's tools in the remote tool editor dialog.
 */
package com.jetbrains.python.remote.tools;

import com.intellij.tools.BaseToolManager;
import com.intellij.tools.BaseToolsPanel;
import com.intellij.tools.ToolEditorDialog;

public class RemoteToolsPanel extends BaseToolsPanel<RemoteTool> {
  protected BaseToolManager<RemoteTool> getToolManager() {
    return RemoteToolManager.getInstance();
  }

  protected ToolEditorDialog createToolEditorDialog(final String groupName) {
    return new RemoteToolEditorDialog(this, groupName);
  }
}
