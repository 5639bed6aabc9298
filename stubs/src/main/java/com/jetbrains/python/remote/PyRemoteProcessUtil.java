// Stand-in for the IDE host (the Python plug-in): the remote command and its working folder.
package com.jetbrains.python.remote;

import com.intellij.openapi.util.Pair;

public class PyRemoteProcessUtil {
  public static Pair<String[], String> buildRemoteCommandLine(PyRemotePathMapper pathMapper, String[] command, String workingDir,
                                                              String interpreterPath) {
    return Pair.create(command, workingDir);
  }
}
