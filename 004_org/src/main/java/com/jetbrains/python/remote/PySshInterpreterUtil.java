/*
 * Finds a free TCP port on a remote host over SSH by running a short Python script with the remote
 * interpreter and parsing the address it prints. getSocketName and unquote turn that printed tuple
 * into a host and port pair.
 */
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.process.SshExecProcess;
import com.jetbrains.plugins.remotesdk.CapturingRemoteProcessHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PySshInterpreterUtil {
  private static final String SINGLE_QUOTE = "'";
  private static final String DOUBLE_QUOTE = "\"";

  /**
   * Runs a script on the remote host that finds a free port there and returns pair (host, port)
   */
  @NotNull
  public static Pair<String, Integer> obtainRemoteSocket(@NotNull ConnectionBuilder connectionBuilder,
                                                         @NotNull String interpreterPath) throws RemoteSdkException {
    try {
      GeneralCommandLine commandLine = new GeneralCommandLine(interpreterPath, "-c",
                                                              "import socket; " +
                                                              "s = socket.socket(socket.AF_INET, socket.SOCK_STREAM); " +
                                                              "s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1); " +
                                                              "s.bind(('', 0)); " +
                                                              "print(s.getsockname()); " +
                                                              "s.close()");
      SshExecProcess process = RemoteCredentialsUtil.processBuilder(connectionBuilder, commandLine)
        .withAllocatePty(false).start();
      CapturingRemoteProcessHandler processHandler = new CapturingRemoteProcessHandler(process, null, commandLine.getCommandLineString());
      ProcessOutput output = processHandler.runProcess();

      final Pair<String, Integer> socketName = getSocketName(output.getStdout().trim());
      if (socketName == null) {
        throw new RemoteSdkException(PySshInterpreterBundle.message(
          "python.ssh.interpreter.couldn.t.obtain.remote.socket.from.output.stderr", output.getStdout(), output.getStderr()));
      }
      return socketName;
    }
    catch (RemoteSdkException e) {
      throw e;
    }
    catch (Exception e) {
      throw new RemoteSdkException(PySshInterpreterBundle.message("python.ssh.interpreter.error.obtaining.remote.socket", e.getMessage()), e);
    }
  }

  @Nullable
  static Pair<String, Integer> getSocketName(@NotNull String str) {
    if (str.length() > 1) {
      str = str.substring(1, str.length() - 1);
      String[] parts = str.split(",");
      if (parts.length == 2) {
        return Pair.create(unquote(parts[0].trim()), Integer.parseInt(parts[1].trim()));
      }
    }
    return null;
  }

  /**
   * Strips one pair of matching single or double quotes; strings of two characters or fewer, such
   * as '', come back unchanged.
   */
  @NotNull
  private static String unquote(@NotNull String s) {
    if (s.length() > 2) {
      if (s.startsWith(SINGLE_QUOTE) && s.endsWith(SINGLE_QUOTE)) {
        return s.substring(1, s.length() - 1);
      }
      if (s.startsWith(DOUBLE_QUOTE) && s.endsWith(DOUBLE_QUOTE)) {
        return s.substring(1, s.length() - 1);
      }
    }
    return s;
  }
}
