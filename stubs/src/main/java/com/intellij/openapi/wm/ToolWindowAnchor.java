// Stand-in for the IDE host: the side of the frame a tool window sits at.
package com.intellij.openapi.wm;

public final class ToolWindowAnchor {
  public static final ToolWindowAnchor TOP = new ToolWindowAnchor();
  public static final ToolWindowAnchor LEFT = new ToolWindowAnchor();
  public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor();
  public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor();
}
