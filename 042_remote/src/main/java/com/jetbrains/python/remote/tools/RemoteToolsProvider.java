/*
 * Exposes the remote tool manager's tools as generic tools, returning a new list on each call.
 */
package com.jetbrains.python.remote.tools;

import com.google.common.collect.Lists;
import com.intellij.tools.Tool;
import com.intellij.tools.ToolsProvider;

import java.util.List;

public class RemoteToolsProvider extends ToolsProvider {

  public List<Tool> getTools() {
    List<Tool> tools = Lists.newArrayList();
    tools.addAll(RemoteToolManager.getInstance().getTools());
    return tools;
  }
}
