/*
 * A named group of remote tools that adds nothing to the generic group.
 */
package com.jetbrains.python.remote.tools;

import com.intellij.tools.ToolsGroup;

public class RemoteToolsGroup extends ToolsGroup<RemoteTool>{

  public RemoteToolsGroup(final String name) {
    super(name);
  }
}
