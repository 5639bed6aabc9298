// Stand-in for the IDE host (its SSH module): SSH connections and remote processes for a remote SDK's credentials.
package com.intellij.ssh;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.process.SshExecProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemoteCredentialsUtil {
  /**
   * This stub never uses the project, so nothing is asked of the user and only the stored password
   * or key file is tried; the host can use the project to prompt for missing credentials.
   */
  public static ConnectionBuilder connectionBuilder(RemoteCredentials credentials, Project project) {
    return new ConnectionBuilder(credentials.getHost(), credentials.getPort(), credentials.getUserName(), credentials.getPassword(),
                                 credentials.isUseKeyPair() ? credentials.getPrivateKeyFile() : null, credentials.getPassphrase());
  }

  public static ExecBuilder processBuilder(ConnectionBuilder connectionBuilder, GeneralCommandLine commandLine) {
    return new ExecBuilder(connectionBuilder, commandLine);
  }

  /** Runs a command line in an exec channel: in its working folder, with its environment, each word quoted for the shell. */
  public static class ExecBuilder {
    private final ConnectionBuilder myConnectionBuilder;
    private final GeneralCommandLine myCommandLine;
    private boolean myAllocatePty;

    ExecBuilder(ConnectionBuilder connectionBuilder, GeneralCommandLine commandLine) {
      myConnectionBuilder = connectionBuilder;
      myCommandLine = commandLine;
    }

    public ExecBuilder withAllocatePty(boolean allocatePty) {
      myAllocatePty = allocatePty;
      return this;
    }

    public SshExecProcess start() throws RemoteSdkException {
      StringBuilder command = new StringBuilder();
      if (myCommandLine.getWorkDirectory() != null) {
        command.append("cd ").append(quote(myCommandLine.getWorkDirectory().getPath())).append(" && ");
      }
      List<String> words = new ArrayList<>();
      if (!myCommandLine.getEnvironment().isEmpty()) words.add("env");
      for (Map.Entry<String, String> entry : myCommandLine.getEnvironment().entrySet()) words.add(entry.getKey() + "=" + entry.getValue());
      words.addAll(myCommandLine.getCommandLineList());
      for (String word : words) command.append(quote(word)).append(' ');
      return new SshExecProcess(myConnectionBuilder.connect(), command.toString().trim(), myAllocatePty);
    }

    private static String quote(String word) {
      return "'" + word.replace("'", "'\\''") + "'";
    }
  }
}
