// Stand-in for the IDE host (the Python plug-in): makes the common Python run options form (here an empty panel).
package com.jetbrains.python.run;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PyCommonOptionsFormFactory {
  private static final PyCommonOptionsFormFactory INSTANCE = new PyCommonOptionsFormFactory();

  public static PyCommonOptionsFormFactory getInstance() {
    return INSTANCE;
  }

  public AbstractPyCommonOptionsForm createForm(PyCommonOptionsFormData data) {
    JPanel panel = new JPanel();
    return new AbstractPyCommonOptionsForm() {
      @Override
      public JComponent getMainPanel() {
        return panel;
      }

      @Override
      public void setWorkingDirectory(String workingDirectory) {
      }
    };
  }
}
