package com.jetbrains.python.profiler;

import javax.swing.*;
import java.awt.*;

/**
 * The profiler view's layout: a tabbed pane with the statistics table and the call graph.
 */
public class ProfilerViewForm {
  protected JPanel mainPanel;
  protected JTabbedPane myTabbedPane;
  protected JPanel execStatsPanel;
  protected JPanel callTreePanel;

  public ProfilerViewForm() {
    execStatsPanel = new JPanel(new BorderLayout());
    callTreePanel = new JPanel(new BorderLayout());
    myTabbedPane = new JTabbedPane();
    myTabbedPane.addTab("Statistics", execStatsPanel);
    myTabbedPane.addTab("Call Graph", callTreePanel);
    mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(myTabbedPane, BorderLayout.CENTER);
  }

  public JPanel getMainPanel() {
    return mainPanel;
  }
}
