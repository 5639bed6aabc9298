// Stand-in for the IDE host (the Python plug-in, older package): the kind of an interpreter and how it tells its version.
package com.jetbrains.python.sdk;

import com.intellij.execution.process.ProcessOutput;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PythonSdkFlavor {
  private static final Pattern VERSION = Pattern.compile("(Python \\S+)");
  private static final PythonSdkFlavor CPYTHON = new PythonSdkFlavor();

  /** The flavor of the interpreter at the path (by its file name), or null. */
  public static PythonSdkFlavor getFlavor(String path) {
    if (path == null) return null;
    String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1).toLowerCase();
    return name.startsWith("python") ? CPYTHON : null;
  }

  public String getVersionOption() {
    return "-V";
  }

  /** "Python X.Y.Z" from the output of the version option (older interpreters print it to stderr), or null. */
  public String getVersionFromOutput(ProcessOutput output) {
    if (output == null) return null;
    for (String text : new String[]{output.getStdout(), output.getStderr()}) {
      Matcher matcher = VERSION.matcher(text == null ? "" : text);
      if (matcher.find()) return matcher.group(1);
    }
    return null;
  }
}
