// Stand-in for the IDE host: a panel that shows a text while it has no content.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class JBPanelWithEmptyText extends JPanel {
  private final StatusText myEmptyText = new StatusText();

  public JBPanelWithEmptyText(LayoutManager layout) {
    super(layout);
  }

  public JBPanelWithEmptyText withEmptyText(String text) {
    myEmptyText.setText(text);
    return this;
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }
}
