// Stand-in for the IDE host (the Python plug-in): the form of a Python run configuration's interpreter, environment and folder.
package com.jetbrains.python.run;

public interface AbstractPyCommonOptionsForm extends AbstractPythonRunConfigurationParams {
  javax.swing.JComponent getMainPanel();
}
