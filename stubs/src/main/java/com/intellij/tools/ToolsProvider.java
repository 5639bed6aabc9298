// Stand-in for the IDE host: a source of external tools beside the configured ones (extension point com.intellij.toolsProvider).
package com.intellij.tools;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

public abstract class ToolsProvider {
  public static final ExtensionPointName<ToolsProvider> EP_NAME = ExtensionPointName.create("com.intellij.toolsProvider");

  public abstract List<Tool> getTools();
}
