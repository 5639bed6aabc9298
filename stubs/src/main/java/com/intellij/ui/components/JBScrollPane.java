// Stand-in for the IDE host: the platform's scroll pane.
package com.intellij.ui.components;

import javax.swing.*;
import java.awt.*;

public class JBScrollPane extends JScrollPane {
  public JBScrollPane() {
  }

  public JBScrollPane(Component view) {
    super(view);
  }
}
