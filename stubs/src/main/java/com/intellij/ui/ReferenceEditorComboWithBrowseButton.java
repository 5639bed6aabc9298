// Stand-in for the IDE host: a text field for a class or package name with a browse button.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

public class ReferenceEditorComboWithBrowseButton extends JPanel {
  private final JTextField myField;
  private final JButton myButton = new JButton("...");

  /**
   * The project, toAcceptClasses and recentsKey are ignored, giving a plain text field without the
   * IDE's completion or recent entries.
   */
  public ReferenceEditorComboWithBrowseButton(ActionListener browseActionListener, String text, Project project,
                                              boolean toAcceptClasses, String recentsKey) {
    super(new BorderLayout());
    myField = new JTextField(text);
    add(myField, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
    if (browseActionListener != null) myButton.addActionListener(browseActionListener);
  }

  public void addActionListener(ActionListener listener) {
    myButton.addActionListener(listener);
  }

  public String getText() {
    return myField.getText();
  }

  public void setText(String text) {
    myField.setText(text);
  }
}
