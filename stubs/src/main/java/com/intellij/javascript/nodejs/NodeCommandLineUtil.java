// Stand-in for the JavaScript plug-in: helpers of Node.js command lines.
package com.intellij.javascript.nodejs;

import com.intellij.execution.configurations.GeneralCommandLine;

public final class NodeCommandLineUtil {
  /** Sets the environment variables Node tools print better with (none here). */
  public static void configureUsefulEnvironment(GeneralCommandLine commandLine) {
  }
}
