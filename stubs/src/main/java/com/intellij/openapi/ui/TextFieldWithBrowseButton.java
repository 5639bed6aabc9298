// Stand-in for the IDE host: a text field with a browse button.
package com.intellij.openapi.ui;

import javax.swing.*;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() {
    super(new JTextField(), null);
  }

  public TextFieldWithBrowseButton(java.awt.event.ActionListener browseActionListener) {
    super(new JTextField(), browseActionListener);
  }

  /** A text field with a browse button that offers no path completion. */
  public static class NoPathCompletion extends TextFieldWithBrowseButton {
    public NoPathCompletion() {
    }

    public NoPathCompletion(java.awt.event.ActionListener browseActionListener) {
      super(browseActionListener);
    }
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

  /**
   * Installs nothing here, whereas the IDE's version makes the browse button open a file chooser.
   */
  public void addBrowseFolderListener(String title, String description, com.intellij.openapi.project.Project project,
                                      com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor) {
  }

  public void addBrowseFolderListener(TextBrowseFolderListener listener) {
    addActionListener(listener);
  }

  public void setEditable(boolean editable) {
    getTextField().setEditable(editable);
  }

  /**
   * Likewise installs no chooser here.
   */
  public void addBrowseFolderListener(com.intellij.openapi.project.Project project, com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor,
                                      TextComponentAccessor<? super JTextField> accessor) {
  }
}
