// Stand-in for the IDE host: a see-through panel around a component.
package com.intellij.ui.components.panels;

import javax.swing.*;
import java.awt.*;

public class NonOpaquePanel extends JPanel {
  public NonOpaquePanel(LayoutManager layout) {
    super(layout);
    setOpaque(false);
  }

  public NonOpaquePanel(Component content) {
    super(new BorderLayout());
    setOpaque(false);
    add(content, BorderLayout.CENTER);
  }
}
