// Stand-in for the IDE host: a panel with a label on top, a main component and buttons at its side.
package com.intellij.ui;

import javax.swing.*;
import java.awt.*;

public abstract class PanelWithButtons extends JPanel {
  public PanelWithButtons() {
    super(new BorderLayout());
  }

  protected void initPanel() {
    String label = getLabelText();
    if (label != null) add(new JLabel(label), BorderLayout.NORTH);
    add(createMainComponent(), BorderLayout.CENTER);
    JButton[] buttons = createButtons();
    if (buttons.length > 0) {
      JPanel side = new JPanel(new GridLayout(buttons.length, 1));
      for (JButton button : buttons) side.add(button);
      add(side, BorderLayout.EAST);
    }
  }

  protected abstract String getLabelText();

  protected abstract JButton[] createButtons();

  protected abstract JComponent createMainComponent();
}
