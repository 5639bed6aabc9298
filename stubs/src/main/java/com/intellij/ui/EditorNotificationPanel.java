// Stand-in for the IDE host: a banner shown above an editor, with a text and a close button.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;

import javax.swing.*;
import java.awt.*;

public class EditorNotificationPanel extends JPanel {
  private final JLabel myLabel = new JLabel();
  private Runnable myCloseAction;

  public EditorNotificationPanel(FileEditor fileEditor, Color background, Color foreground, Status status) {
    add(myLabel);
  }

  public EditorNotificationPanel() {
    add(myLabel);
  }

  public String getText() {
    return myLabel.getText();
  }

  public void setText(String text) {
    myLabel.setText(text);
  }

  public void setCloseAction(Runnable action) {
    myCloseAction = action;
  }

  public enum Status { Info, Success, Warning, Error, Promo }
}
