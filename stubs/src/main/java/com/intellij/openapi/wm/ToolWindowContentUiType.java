// Stand-in for the IDE host: how a tool window shows its tabs.
package com.intellij.openapi.wm;

public enum ToolWindowContentUiType {
  TABBED, COMBO
}
