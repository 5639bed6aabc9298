// Stand-in for the IDE host: the tool window's wider interface (every stand-in tool window is one).
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowContentUiType;
import com.intellij.ui.content.ContentManager;

import java.awt.Rectangle;

public interface ToolWindowEx {
  ContentManager getContentManager();

  default void setDefaultContentUiType(ToolWindowContentUiType type) {
  }

  default void setDefaultState(ToolWindowAnchor anchor, Object type, Rectangle floatingBounds) {
  }
}
