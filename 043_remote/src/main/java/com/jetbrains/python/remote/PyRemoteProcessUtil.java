package com.jetbrains.python.remote;

import com.google.common.collect.Maps;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.passwordSafe.ui.PasswordSafePromptDialog;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.util.ui.UIUtil;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jetbrains.python.debugger.PySourcePosition;
import com.jetbrains.python.remote.transport.JschProcess;
import com.jetbrains.python.remote.transport.PySshConnectionManager;
import com.jetbrains.python.remote.transport.SshRunProcessSession;
import com.jetbrains.python.remote.transport.SshUtil;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.PrintWriter;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteProcessUtil {
  static private final Logger LOG = Logger.getInstance("#" + PyRemoteProcessUtil.class.getName());

  private PyRemoteProcessUtil() {
  }

  /**
   * Uploads the IDE's helpers to the interpreter's helpers folder (the manager's helper upload, which first checks the
   * build of the helpers there) and waits for it; an interpreter without a helpers folder gets none.
   */
  public static void uploadAllHelpers(@NotNull PyRemoteSdkCredentials credentials, @Nullable Project project) {
    try {
      PyHelpersUpload.uploadAllHelpers(null, project, null, credentials, false).get();
    }
    catch (InterruptedException | java.util.concurrent.ExecutionException e) {
      LOG.warn("The helpers were not uploaded", e);
    }
  }

  public static Pair<String[], String> buildRemoteCommandLine(PyRemotePathMapper pathMapper, String[] command, String workingDir,
                                                              String interpreterPath) {
    return Pair.create(command, workingDir);
  }

  @NotNull
  public static JschProcess createRemoteProcess(
    SshRunProcessSession runProcessSession,
    final PythonRemoteSdkAdditionalData data,
    GeneralCommandLine commandLine,
    boolean allocatePty,
    boolean askForSudo
  )
    throws PyRemoteInterpreterException {
    JschProcess process;
    try {
      String command = commandLine.getCommandLineString(data.getInterpreterPath());
      // The env and sudo prefixes are only added when the interpreter path is not a Windows path.
      if (!PySourcePosition.isWindowsPath(data.getInterpreterPath())) {
        command = addEnvCommand(commandLine, command);

        if (askForSudo) {
          // -S makes sudo read the password from stdin and -p '' suppresses its prompt text. It is
          // prepended after the env prefix, so sudo runs env, which then runs the command.
          command = "sudo -S -p '' " + command;
        }
      }

      process = runProcessSession.exec(command, 60, allocatePty);

      // The password is asked for after the remote command has started. sudo waits on stdin until
      // it is written below.
      if (askForSudo) {
        final Ref<String> sudoPassword = Ref.create(null);
        // The dialog runs on the UI thread, and this thread blocks until it closes. The Ref
        // carries the result out of the anonymous Runnable.
        UIUtil.invokeAndWaitIfNeeded(new Runnable() {
          @Override
          public void run() {
            String password = PasswordSafePromptDialog.askPassword(
              "Enter Root Password",
              "Sudo password required for host: " + data.getHost(),
              PyRemoteProcessHandler.class,
              data.getFullInterpreterPath(),
              false);
            sudoPassword.set(password);
          }
        });

        // A null password means the dialog was cancelled.
        if (sudoPassword.get() == null) {
          throw new PyRemoteCancelledException("Sudo password dialog cancelled.");
        }

        // sudo -S reads the password from the process's standard input
        PrintWriter pw = new PrintWriter(process.getOutputStream());
        try {
          pw.println(sudoPassword.get());
        }
        finally {
          // Closing the writer also closes the process's stdin, so nothing can be sent to it after
          // the password.
          pw.close();
        }
      }
    }
    catch (Exception e) {
      throw new PyRemoteInterpreterException(e.getMessage(), e);
    }

    return process;
  }

  private static String addEnvCommand(GeneralCommandLine commandLine, String command) {
    StringBuilder params = new StringBuilder();

    if (commandLine.getEnvParams() != null) {
      for (Map.Entry<String, String> entry : commandLine.getEnvParams().entrySet()) {
        // The separator is added before the null check, so entries with null values are skipped
        // but still add a space.
        if (params.length() > 0) {
          params.append(" ");
        }

        String value = entry.getValue();

        if (value != null) {
          String key = escapeEnvParameter(entry.getKey());
          value = escapeEnvParameter(value);

          // Each key and value is double-quoted with inner quotes escaped. For example, A and x"y
          // become "A"="x\"y".
          params.append("\"").append(key).append("\"").append("=").append("\"").append(value).append("\"");
        }
      }
    }

    // If no variables were written, the command is returned unchanged.
    if (params.length() > 0) {
      String env = "env ";

      if (!commandLine.isPassParentEnvironment()) {
        // -i makes env start from an empty environment, so only the listed variables are set.
        env += "-i ";
      }

      command = env + params.toString() + " " + command;
    }
    return command;
  }

  private static String escapeEnvParameter(String value) {
    return value.replace("\"", "\\\"");
  }

  public static SshRunProcessSession createRunProcessSession(
    @Nullable final Project project,
    final PythonRemoteSdkAdditionalData data
  ) throws JSchException {
    Session session = SshUtil.connectJSch(data, project);
    return new SshRunProcessSession(session);
  }

  @NotNull
  public static PyRemoteSshProcess createRemoteProcess(
    @Nullable final Project project,
    final PythonRemoteSdkAdditionalData data,
    GeneralCommandLine commandLine,
    boolean allocatePty
  ) throws PyRemoteInterpreterException {

    SshRunProcessSession runProcessSession = PySshConnectionManager.getInstance().getSession(project, data);
    return createRemoteProcess(runProcessSession, data, commandLine, allocatePty);
  }

  public static JschProcess createRemoteProcess(
    SshRunProcessSession runProcessSession,
    final PythonRemoteSdkAdditionalData data,
    GeneralCommandLine commandLine,
    boolean allocatePty
  ) throws PyRemoteInterpreterException {
    return createRemoteProcess(runProcessSession, data, commandLine, allocatePty, false);
  }

  @NotNull
  public static ProcessOutput getProcessOutput(@Nullable Project project, @NotNull final PythonRemoteSdkAdditionalData data, @NonNls String[] command)
    throws PyRemoteInterpreterException {
    return getProcessOutput(project, data, command, false);
  }

  @NotNull
  public static ProcessOutput getProcessOutput(@Nullable Project project,
                                               @NotNull final PythonRemoteSdkAdditionalData data,
                                               @NonNls String[] command,
                                               boolean askForSudo) throws PyRemoteInterpreterException {
    // A null project is replaced by the default project before the session is looked up.
    final SshRunProcessSession runProcessSession =
      PySshConnectionManager.getInstance().getSession(project != null ? project : ProjectManager.getInstance().getDefaultProject(), data);
    return getProcessOutput(data, command, runProcessSession, askForSudo);
  }

  @NotNull
  public static ProcessOutput getProcessOutput(@NotNull final PythonRemoteSdkAdditionalData data,
                                               @NotNull String[] command,
                                               @NotNull SshRunProcessSession runProcessSession,
                                               boolean askForSudo) throws PyRemoteInterpreterException {
    GeneralCommandLine commandLine = new GeneralCommandLine(command);
    // A fresh map means the environment holds only the unbuffered setting. Because it is never
    // empty, the env prefix is always added on non-Windows hosts.
    commandLine.setEnvParams(Maps.<String, String>newHashMap());
    PythonEnvUtil.setPythonUnbuffered(commandLine.getEnvParams());
    JschProcess process = createRemoteProcess(
      runProcessSession,
      data,
      commandLine,
      false, askForSudo
    );

    CapturingRemoteProcessHandler processHandler = new CapturingRemoteProcessHandler(process);
    return processHandler.runProcess();
  }
}
