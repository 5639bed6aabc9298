// Stand-in for the IDE host: puts a table in a panel with an add/remove toolbar.
package com.intellij.ui;

import javax.swing.*;
import java.awt.*;

public class ToolbarDecorator {
  private final JTable myTable;
  private AnActionButtonRunnable myAddAction;
  private AnActionButtonRunnable myRemoveAction;

  private ToolbarDecorator(JTable table) {
    myTable = table;
  }

  public static ToolbarDecorator createDecorator(JTable table) {
    return new ToolbarDecorator(table);
  }

  private JList<?> myList;

  public static ToolbarDecorator createDecorator(JList<?> list) {
    ToolbarDecorator decorator = new ToolbarDecorator(null);
    decorator.myList = list;
    return decorator;
  }

  /**
   * Ignored here, as are the minimum size and up/down settings; the platform's decorator applies
   * them.
   */
  public ToolbarDecorator setPanelBorder(javax.swing.border.Border border) {
    return this;
  }

  public ToolbarDecorator setScrollPaneBorder(javax.swing.border.Border border) {
    return this;
  }

  public ToolbarDecorator disableUpAction() {
    return this;
  }

  public ToolbarDecorator disableDownAction() {
    return this;
  }

  public ToolbarDecorator setMinimumSize(java.awt.Dimension size) {
    return this;
  }

  public ToolbarDecorator disableUpDownActions() {
    return this;
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    myAddAction = action;
    return this;
  }

  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
    myRemoveAction = action;
    return this;
  }

  /**
   * Shows only add and remove buttons here; the platform's toolbar also shows up/down buttons
   * unless they are disabled.
   */
  public JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JToolBar toolbar = new JToolBar();
    if (myAddAction != null) toolbar.add(button("+", myAddAction));
    if (myRemoveAction != null) toolbar.add(button("-", myRemoveAction));
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(new JScrollPane(myTable != null ? myTable : myList), BorderLayout.CENTER);
    return panel;
  }

  private static JButton button(String text, AnActionButtonRunnable action) {
    JButton button = new JButton(text);
    button.addActionListener(e -> action.run(new AnActionButton() { }));
    return button;
  }
}
