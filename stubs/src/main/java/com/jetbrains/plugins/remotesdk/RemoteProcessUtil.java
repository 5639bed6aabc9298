// Stand-in for the IDE host (the remote-interpreters plug-in): the remote command and its working folder.
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.util.Pair;
import com.intellij.util.AbstractPathMapper;

public class RemoteProcessUtil {
  public static Pair<String[], String> buildRemoteCommandLine(AbstractPathMapper pathMapper, String[] command, String workingDir,
                                                              String interpreterPath) {
    return Pair.create(command, workingDir);
  }
}
