// Stand-in for the IDE host: a one-line text field whose text its provider completes (here a plain text field).
package com.intellij.util.textCompletion;

import com.intellij.openapi.project.Project;

import javax.swing.JTextField;

public class TextFieldWithCompletion extends JTextField {
  public TextFieldWithCompletion(Project project, TextCompletionProvider provider, String value,
                                 boolean oneLineMode, boolean autoPopup, boolean forceAutoPopup) {
    super(value);
  }
}
