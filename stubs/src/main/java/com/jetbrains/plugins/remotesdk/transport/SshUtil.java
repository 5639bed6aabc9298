// Stand-in for the IDE host (the remote-SDK plug-in): commands run on an SSH host for the helper upload.
package com.jetbrains.plugins.remotesdk.transport;

import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.process.SshExecProcess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SshUtil {
  /** Unpacks the host's gzipped tar into the folder and removes it; a failing tar is an IOException with its error output. */
  public static void untar(RemoteCredentials credentials, String archivePath, String directory) throws Exception {
    String command = "tar -xzf " + quote(archivePath) + " -C " + quote(directory) + " && rm -f " + quote(archivePath);
    SshExecProcess process = new SshExecProcess(RemoteCredentialsUtil.connectionBuilder(credentials, null).connect(), command, false);
    String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
    if (process.waitFor() != 0) throw new IOException(errors);
  }

  private static String quote(String word) {
    return "'" + word.replace("'", "'\\''") + "'";
  }
}
