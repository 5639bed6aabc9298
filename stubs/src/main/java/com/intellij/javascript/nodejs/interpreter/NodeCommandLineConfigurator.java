// Stand-in for the JavaScript plug-in: makes a command line run with a Node.js interpreter.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;

public final class NodeCommandLineConfigurator {
  private final NodeJsInterpreter myInterpreter;

  private NodeCommandLineConfigurator(NodeJsInterpreter interpreter) {
    myInterpreter = interpreter;
  }

  public static NodeCommandLineConfigurator find(NodeJsInterpreter interpreter) {
    return new NodeCommandLineConfigurator(interpreter);
  }

  /** The interpreter becomes the command line's executable (a local one here). */
  public void configure(GeneralCommandLine commandLine) {
    commandLine.setExePath(((NodeJsLocalInterpreter)myInterpreter).getInterpreterSystemDependentPath());
  }
}
