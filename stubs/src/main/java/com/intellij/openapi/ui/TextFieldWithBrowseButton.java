// Stand-in for the IDE host: a text field with a browse button.
package com.intellij.openapi.ui;

import javax.swing.*;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() {
    super(new JTextField(), null);
  }

  public JTextField getTextField() {
    return getChildComponent();
  }

  public String getText() {
    return getTextField().getText();
  }

  public void setText(String text) {
    getTextField().setText(text);
  }

  public void addBrowseFolderListener(String title, String description, com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor) {
  }

  public void addBrowseFolderListener(TextBrowseFolderListener listener) {
    addActionListener(listener);
  }

  public void setEditable(boolean editable) {
    getTextField().setEditable(editable);
  }
}
