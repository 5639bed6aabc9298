// Stand-in for the IDE host: lays out labelled components one row each.
package com.intellij.util.ui;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class FormBuilder {
  private final JPanel myPanel = new JPanel();

  public FormBuilder() {
    myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
  }

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  /**
   * The inset and labelOnTop arguments are ignored here, while the platform's builder applies
   * both.
   */
  public FormBuilder addLabeledComponent(JComponent label, JComponent component, int topInset, boolean labelOnTop) {
    return addLabeledComponent(label, component);
  }

  public FormBuilder addComponentFillVertically(JComponent component, int topInset) {
    return addComponent(component);
  }

  public FormBuilder addComponent(JComponent component) {
    myPanel.add(component);
    return this;
  }

  /**
   * Does nothing in this stub, while the platform's builder right-aligns labels when asked.
   */
  public FormBuilder setAlignLabelOnRight(boolean alignLabelOnRight) {
    return this;
  }

  public FormBuilder addLabeledComponent(String label, JComponent component) {
    return addLabeledComponent(new JLabel(label), component);
  }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component) {
    JPanel row = new JPanel(new BorderLayout());
    row.add(label, BorderLayout.WEST);
    row.add(component, BorderLayout.CENTER);
    myPanel.add(row);
    return this;
  }

  public JPanel getPanel() {
    return myPanel;
  }

  public FormBuilder addComponent(JComponent component, int topInset) {
    return addComponent(component);
  }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component, int topInset) {
    return addLabeledComponent(label, component);
  }

  /**
   * Ignored here, unlike the platform's builder, which indents the form.
   */
  public FormBuilder setFormLeftIndent(int formLeftIndent) {
    return this;
  }
}
