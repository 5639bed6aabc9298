// Stand-in for the IDE host: a panel.
package com.intellij.ui.components;

import javax.swing.*;
import java.awt.*;

public class JBPanel<T extends JBPanel> extends JPanel {
  public JBPanel() {
  }

  public JBPanel(LayoutManager layout) {
    super(layout);
  }
}
