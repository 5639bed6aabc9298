/*
 * Asks a remote interpreter for its version by running it with "--version" over SSH. The SDK's
 * credentials come first; they give both the interpreter path and the connection the command
 * starts on. The captured output then yields either the version text or a RemoteSdkException.
 */
package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.jetbrains.plugins.remotesdk.CapturingRemoteProcessHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PyRemoteInterpreterUtil {
  /**
   * Static helpers only; never instantiated.
   */
  private PyRemoteInterpreterUtil() {
  }

  /**
   * The interpreter's "--version" answer over SSH, e.g. "Python 3.11.2" (older interpreters print it on stderr).
   */
  @NotNull
  public static String getInterpreterVersion(@Nullable Project project, @NotNull PyRemoteSdkAdditionalData data) throws RemoteSdkException {
    final PyRemoteSdkCredentials credentials;
    try {
      credentials = data.getRemoteSdkCredentials(project, false);
    }
    catch (InterruptedException | ExecutionException e) {
      // An interrupted or failed credentials lookup becomes the one checked exception this method
      // declares, with the cause kept.
      throw new RemoteSdkException(e.getMessage(), e);
    }
    final GeneralCommandLine commandLine = new GeneralCommandLine(credentials.getInterpreterPath(), "--version");
    final ProcessOutput output =
      new CapturingRemoteProcessHandler(RemoteCredentialsUtil.processBuilder(RemoteCredentialsUtil.connectionBuilder(credentials, project),
                                                                             commandLine).start(),
                                        null, commandLine.getCommandLineString()).runProcess();
    // Stdout wins unless it is blank, e.g. stdout "\n" with stderr "Python 2.7.18\n" gives "Python
    // 2.7.18".
    final String version = (output.getStdout().trim().isEmpty() ? output.getStderr() : output.getStdout()).trim();
    // A nonzero exit fails even when a version was printed, and so does a zero exit with both
    // streams blank.
    if (output.getExitCode() != 0 || version.isEmpty()) {
      throw new RemoteSdkException("Can't get the version of " + credentials.getInterpreterPath() + ": " + output.getStderr().trim());
    }
    return version;
  }
}
