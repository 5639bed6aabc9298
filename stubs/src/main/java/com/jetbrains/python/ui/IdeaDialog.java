// Stand-in for the IDE host: the Python plug-in's dialog base that re-validates when a registered field changes.
package com.jetbrains.python.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public abstract class IdeaDialog extends DialogWrapper {
  protected IdeaDialog(Project project) {
    super(project);
  }

  /** A change of the component (text or button state) re-validates the dialog. */
  protected void addUpdater(JComponent component) {
    if (component instanceof JTextComponent) {
      ((JTextComponent)component).getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) { validate(); }
        public void removeUpdate(DocumentEvent e) { validate(); }
        public void changedUpdate(DocumentEvent e) { validate(); }
      });
    }
    else if (component instanceof AbstractButton) {
      ((AbstractButton)component).addActionListener(e -> validate());
    }
  }

  /** OK is enabled while the dialog's doValidate finds no problem. */
  protected void validate() {
    setOKActionEnabled(doValidate() == null);
  }
}
