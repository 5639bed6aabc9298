// Stand-in for the IDE host: a tool window panel with a toolbar over its content.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class SimpleToolWindowPanel extends JPanel implements com.intellij.openapi.actionSystem.DataProvider {
  private final boolean myVertical;

  public SimpleToolWindowPanel(boolean vertical) {
    super(new BorderLayout());
    myVertical = vertical;
  }

  public void setToolbar(JComponent toolbar) {
    add(toolbar, myVertical ? BorderLayout.NORTH : BorderLayout.WEST);
  }

  public void setContent(JComponent content) {
    add(content, BorderLayout.CENTER);
  }

  @Override
  public Object getData(String dataId) {
    return null;
  }
}
