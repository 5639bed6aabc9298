// Stand-in for the IDE host: the dialog that edits an external tool.
package com.intellij.tools;

import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;

public abstract class ToolEditorDialog extends DialogWrapper {
  protected ToolEditorDialog(JComponent parent, String title) {
    super(parent, true);
    setTitle(title);
  }
}
