// Stand-in for the IDE host: a panel of a component with a comment below it.
package com.intellij.openapi.ui.panel;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ComponentPanelBuilder {
  private final JComponent myComponent;
  private String myComment;

  public ComponentPanelBuilder(JComponent component) {
    myComponent = component;
  }

  public ComponentPanelBuilder withComment(String comment) {
    myComment = comment;
    return this;
  }

  public JPanel createPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(myComponent);
    if (myComment != null) panel.add(new JLabel(myComment));
    return panel;
  }
}
