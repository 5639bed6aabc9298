/*
 * Runs the Vagrant command-line tool for a project folder and turns its results into IDE data: SSH
 * connection settings, running state, version and a launched VM. SSH settings come from running
 * `vagrant ssh-config`, joining wrapped output lines, then reading key/value lines into a
 * VagrantSshConfig that must have a host and a port. Every command that goes through
 * runVagrantProcess holds its instance folder in a shared blocking set while it runs. Commands run
 * under a modal progress dialog when called on the event dispatch thread, and inline otherwise.
 * Dialogs that ask the user something are pushed to the UI thread, and the caller waits for the
 * answer.
 */
package com.jetbrains.plugins.vagrant;

import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.VagrantSupport;
import com.intellij.util.Consumer;
import com.intellij.util.concurrency.BlockingSet;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.ui.UIUtil;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VagrantUtil {
  private static final Logger LOG = Logger.getInstance(VagrantUtil.class);
  /**
   * Shared by every runVagrantProcess call: a folder is put in before the command and removed in a
   * finally block, so commands for one folder run one at a time.
   */
  private static final BlockingSet<String> VAGRANT_INSTANCE_FOLDERS = BlockingSet.newInstance();

  @NonNls private static final String SSH_CONFIG = "ssh-config"; // NON-NLS

  @NotNull
  public static VagrantSshConfig execSshConfigCommand(@Nullable final Project project,
                                                      @NotNull final String executable,
                                                      @NotNull final String instanceFolder,
                                                      @Nullable final String machineName) throws IOException, VagrantSupport.MultipleMachinesException {
    // The machine name is passed only when non-empty, giving `ssh-config <machine>` or plain
    // `ssh-config`.
    final ProcessOutput output =
      runVagrantProcess(project, executable, instanceFolder, StringUtil.isNotEmpty(machineName) ? new String[]{SSH_CONFIG, machineName}
                                                                                                : new String[]{SSH_CONFIG});
    // A non-zero exit is still accepted when stderr says the machine is not ready for SSH. Any
    // other failure becomes MultipleMachinesException if the text mentions "multi-VM", and
    // IOException otherwise.
    if (output.getExitCode() != 0 && !VagrantSupport.isNotReadyForSsh(output.getStderr())) {
      throwSshConfigParseError(output.getStderr() + output.getStdout());
    }
    // Even after an accepted exit code, output with no stdout lines has nothing to parse, so the
    // stderr text is reported instead.
    if (output.getStdoutLines().size() == 0) {
      throwSshConfigParseError(output.getStderr());
    }
    LOG.debug("output >" + output.getStdout() + "<");
    VagrantSshConfig sshConfig = parse(instanceFolder, output.getStdoutLines());
    // A result with no host or no port cannot be used to connect, so it is rejected with the raw
    // stdout.
    if (!isConfigValid(sshConfig)) {
      throw new IOException("Can't parse ssh config:" + output.getStdout());
    }
    return sshConfig;
  }

  /**
   * Lines are matched by their trimmed prefix, and the first matching keyword wins; unknown keys
   * are skipped. The value is everything after the first space, for example "  Port 2222" gives
   * "2222".
   */
  public static VagrantSshConfig parse(String instanceFolder, @Nullable List<String> lines) {
    List<String> normalizedLines = unwrapLines(lines);
    LOG.debug("data to parse " + normalizedLines.size());
    VagrantSshConfig result = new VagrantSshConfig(instanceFolder);
    for (String line : normalizedLines) {
      LOG.debug("line to process: >" + line + "<");
      if (starts(line, "HostName")) {
        result.setHost(value(line));
      }
      else if (starts(line, "User ")) {
        result.setUser(value(line));
      }
      else if (starts(line, "Port")) {
        // A port value that setPort rejects is dropped silently, so the port stays unset and
        // isConfigValid then fails the whole result.
        try {
          result.setPort(value(line));
        }
        catch (Exception e) {
          // ignored
        }
      }
      else if (starts(line, "UserKnownHostsFile")) {
        result.setUserKnownHostsFile(value(line));
      }
      else if (starts(line, "StrictHostKeyChecking")) {
        // Yes/no options are true only for the exact lowercase value "yes"; any other value, or a
        // missing one, gives false.
        result.setStringHostKeyChecking("yes".equals(value(line)));
      }
      else if (starts(line, "PasswordAuthentication")) {
        result.setPasswordAuthentication("yes".equals(value(line)));
      }
      else if (starts(line, "IdentityFile")) {
        // IdentityFile paths can be wrapped in double quotes, which are removed here.
        result.setIdentityFilePath(unquoteValue(value(line)));
      }
      else if (starts(line, "IdentitiesOnly")) {
        result.setIdentitiesOnly("yes".equals(value(line)));
      }
    }
    return result;
  }

  @Nullable
  private static String unquoteValue(@Nullable String value) {
    // A null from value() (a key with no value) is passed through unchanged.
    return value != null ? StringUtil.unquoteString(value, '"') : null;
  }

  @NotNull
  private static List<String> unwrapLines(@Nullable List<String> lines) {
    List<String> normalizedLines = Lists.newArrayList();
    if (lines == null) {
      return normalizedLines;
    }
    for (String line : lines) {
      // Empty lines are dropped before the join check, so charAt(0) below always has a character.
      if (line.isEmpty()) {
        continue;
      }

      if (!Character.isWhitespace(line.charAt(0))
          && !line.startsWith("Host ")
          && !normalizedLines.isEmpty()) {
        int lastNormalizedLine = normalizedLines.size() - 1;
        normalizedLines.set(lastNormalizedLine, normalizedLines.get(lastNormalizedLine) + line);
      }
      else {
        normalizedLines.add(line);
      }
    }
    return normalizedLines;
  }

  private static boolean starts(String line, String text) {
    // Leading indentation is ignored, so indented key lines inside a Host block still match.
    return line.trim().startsWith(text);
  }

  @Nullable
  private static String value(String line) {
    line = line.trim();
    // Only the first space splits key from value, so values containing spaces stay whole.
    int ind = line.indexOf(" ");
    if (ind == -1) {
      return null;
    }
    return line.substring(ind + 1).trim();
  }

  private static void throwSshConfigParseError(String s) throws IOException, VagrantSupport.MultipleMachinesException {
    if (isMultipleMachinesError(s)) {
      throw new VagrantSupport.MultipleMachinesException();
    }
    else {
      throw new IOException(s);
    }
  }

  private static boolean isConfigValid(VagrantSshConfig config) {
    return !(StringUtil.isEmpty(config.getHost()) || StringUtil.isEmpty(config.getPort()));
  }

  private static ProcessOutput runVagrantProcess(@Nullable Project project,
                                                 @NotNull final String executable,
                                                 @NotNull final String instanceFolder,
                                                 @NotNull final String... commands) throws IOException {
    // Builds [executable, commands...], for example [vagrant, ssh-config, default].
    final List<String> commandList = Lists.asList(executable, commands);
    ThrowableComputable<ProcessOutput, IOException> computable = new ThrowableComputable<ProcessOutput, IOException>() {
      @Override
      public ProcessOutput compute() throws IOException {
        // Blocks while another command holds the same folder; the finally block always releases
        // it, even when the process cannot start.
        VAGRANT_INSTANCE_FOLDERS.put(instanceFolder);
        try {
          // Windows uses a plain command line; other systems run the command in a pseudo-terminal.
          GeneralCommandLine commandLine = SystemInfo.isWindows ?
                                           new GeneralCommandLine() :
                                           new PtyCommandLine();
          commandLine.withWorkDirectory(instanceFolder);
          // The child process inherits the console environment of the IDE.
          commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
          commandLine.setExePath(commandList.get(0));
          commandLine.addParameters(commandList.subList(1, commandList.size()));
          CapturingProcessHandler processHandler;
          try {
            processHandler = new CapturingProcessHandler(commandLine);
          }
          catch (ExecutionException e) {
            // Start failures are wrapped so callers only deal with IOException.
            throw new IOException(e);
          }
          return processHandler.runProcess();
        }
        finally {
          VAGRANT_INSTANCE_FOLDERS.remove(instanceFolder);
        }
      }
    };
    // On the event dispatch thread the command runs in a cancellable modal progress dialog so the
    // UI is not blocked; on other threads it runs directly.
    if (ApplicationManager.getApplication().isDispatchThread()) {
      return ProgressManager.getInstance().runProcessWithProgressSynchronously(computable, "Running Vagrant " + commandList, true, project);
    }
    else {
      return computable.compute();
    }
  }

  @NotNull
  public static RemoteCredentials getVagrantCredentials(@NotNull String instanceFolder, @Nullable String machineName) throws IOException {
    VagrantSshConfig config;
    try {
      // Uses the executable from settings with no project; an empty setting shows an error dialog
      // first.
      config = execSshConfigCommand(null, getVagrantExecutable(null, true), instanceFolder, machineName);
    }
    catch (VagrantSupport.MultipleMachinesException e) {
      // A folder that needs a machine name is a configuration error for this caller, so the
      // checked exception becomes an IllegalStateException.
      throw new IllegalStateException("Interpreter should be configured as a multiple machines Vagrant based", e);
    }
    RemoteCredentials credentials = config.toRemoteCredentials();
    return credentials;
  }

  public static boolean isVagrantRunning(@NotNull final String instanceFolder, @Nullable final String machineName) {
    try {
      // Any IOException while running `vagrant status` counts as not running. The status output is
      // read without stripping empty lines.
      ProcessOutput po = runVagrantProcess(null, VagrantSettings.getInstance().getVagrantExecutable(), instanceFolder, "status");
      return parseVagrantStatus(po, machineName);
    }
    catch (IOException e) {
      return false;
    }
  }

  private static boolean parseVagrantStatus(@NotNull ProcessOutput po, @Nullable String machineName) {
    return VagrantOutputParser.isVagrantRunning(po.getStdoutLines(false), machineName);
  }

  /**
   * Returns the full stdout of `<executable> -v`. It returns null on a non-zero exit or on any
   * exception, including a failure to start the process.
   */
  public static String getVagrantVersion(String executable) {
    ProcessBuilder builder = new ProcessBuilder();
    builder.environment().putAll(System.getenv());
    builder.command(executable, "-v");
    try {
      CapturingProcessHandler processHandler = new CapturingProcessHandler(builder.start());
      ProcessOutput output = processHandler.runProcess();
      if (output.getExitCode() != 0) {
        return null;
      }
      return output.getStdout();
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Takes the executable and folder of the first instance the project's VagrantManager lists, and
   * returns null when there are none.
   */
  public static Pair<String, String> getInstanceParameters(Project project) {
    VagrantManager vagrantManager = VagrantManager.getInstance(project);
    List<VagrantInstance> instanceList = vagrantManager.listInstances();
    if (instanceList.size() > 0) {
      VagrantInstance instance = instanceList.get(0);
      return Pair.create(instance.getVagrantExecutable(false), instance.getFolder());
    }
    return null;
  }

  @Nullable
  public static String askVagrantExecutablePath(@Nullable final Project project) {
    // Filled by the chooser callback; it stays null unless a non-null file arrives, so null means
    // no selection.
    final Ref<String> path = Ref.create();
    // The chooser must run on the UI thread, and this method waits for it so the selection is
    // available when it returns.
    UIUtil.invokeAndWaitIfNeeded(new Runnable() {
      @Override
      public void run() {
        // Allows choosing a single file only.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, false);
        descriptor.setTitle("Select Vagrant Executable");
        FileChooser.chooseFiles(descriptor, project, null, new Consumer<List<VirtualFile>>() {
          @Override
          public void consume(List<VirtualFile> files) {
            final VirtualFile file = files.get(0);
            if (file != null) {
              path.set(file.getPath());
            }
          }
        });
      }
    });
    return path.get();
  }

  @NotNull
  public static String getVagrantExecutable(@Nullable Project project, boolean askIfEmpty) {
    String executablePath = VagrantSettings.getInstance().getVagrantExecutable();
    // An empty setting only shows an error dialog; the value is still returned, so callers get the
    // empty path back.
    if (StringUtil.isEmpty(executablePath)) {
      Messages.showErrorDialog(project,
                               "Vagrant executable is not specified.\nPlease set set a path to Vagrant executable in Settings | Vagrant",
                               "Error Running Vagrant");
    }
    return executablePath;
  }

  public static boolean checkVagrantRunning(@NotNull final String vagrantFolder, @Nullable final String machineName, final boolean askToRunIfDown) {
    // An empty machine name is treated the same as no name.
    if (!isVagrantRunning(vagrantFolder, StringUtil.isNotEmpty(machineName) ? machineName : null)) {
      if (askToRunIfDown) {
        final Ref<Boolean> isRunning = Ref.create();
        UIUtil.invokeAndWaitIfNeeded(new Runnable() {
          @Override
          public void run() {
            // 0 is the Yes answer; the machine name is quoted in the question only when one is
            // given.
            if (Messages.showYesNoDialog((Project)null,
                                         "Do you want to launch VM " + (StringUtil.isNotEmpty(machineName) ? ("'" + machineName + "'") : "") + " at " + vagrantFolder,
                                         "Vagrant Instance Not Running",
                                         Messages.getQuestionIcon()) == 0) {
              try {
                VagrantUtil.runVagrant(vagrantFolder, machineName);
              }
              catch (ExecutionException e) {
                // A launch error is only shown to the user; execution then goes on to mark the
                // instance as running.
                Messages.showErrorDialog((Project)null, e.getMessage(), "Vagrant Launch Error");
              }
              isRunning.set(true);
            }
            else {
              isRunning.set(false);
            }
          }
        });
        // Waits for the dialog above, so the Ref is set by the time it is read.
        return isRunning.get();
      }
      else {
        return false;
      }
    }
    else {
      return true;
    }
  }

  public static void runVagrant(@NotNull final String vagrantFolder, @Nullable final String machineName) throws ExecutionException {
    final Ref<ExecutionException> error = Ref.create();
    // A cancellable modal task; onCancel does nothing, so the task still waits for `vagrant up` to
    // finish.
    Task.Modal task = new Task.Modal(null, "Launching Vagrant", true) {
      @Override
      public void run(@NotNull ProgressIndicator pi) {
        pi.setText(vagrantFolder);
        final Semaphore done = new Semaphore();
        // The semaphore starts lowered, so waitFor blocks until the pooled thread raises it in its
        // finally block, on success or failure.
        done.down();
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
          @Override
          public void run() {
            try {
              doRunVagrant(vagrantFolder, machineName);
            }
            catch (ExecutionException e) {
              // The exception is carried back through the Ref because it is thrown on another
              // thread.
              error.set(e);
            }
            finally {
              done.up();
            }
          }
        });
        done.waitFor();
      }

      @Override
      public void onCancel() {
      }
    };
    // With no progress indicator active, the task is started through ProgressManager on the UI
    // thread. Otherwise it runs inline with the current indicator.
    if (!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded(new Runnable() {
        @Override
        public void run() {
          ProgressManager.getInstance().run(task);
        }
      });
    }
    else {
      task.run(ProgressManager.getInstance().getProgressIndicator());
    }

    // Rethrows on the calling thread any failure captured during the run.
    if (error.get() != null) {
      throw error.get();
    }
  }

  private static void doRunVagrant(@NotNull String vagrantFolder, @Nullable String machineName) throws ExecutionException {
    GeneralCommandLine cmd = new GeneralCommandLine();
    // The working directory is set only for a non-empty folder; otherwise the default one is used.
    if (!StringUtil.isEmpty(vagrantFolder)) {
      cmd.withWorkDirectory(vagrantFolder);
    }
    // The executable path from settings is converted to the platform's separators before use.
    String homePath = FileUtil.toSystemDependentName(VagrantSettings.getInstance().getVagrantExecutable());
    cmd.setExePath(homePath);
    cmd.addParameter("up");
    // Runs `vagrant up <machine>` for a named machine, or plain `vagrant up` otherwise.
    if (StringUtil.isNotEmpty(machineName)) {
      cmd.addParameter(machineName);
    }
    CapturingProcessHandler ph = new CapturingProcessHandler(cmd);
    ProcessOutput output = ph.runProcess();
    // A non-zero exit becomes an ExecutionException carrying stderr.
    if (output.getExitCode() != 0) {
      throw new ExecutionException(output.getStderr());
    }
  }

  public static boolean isMultipleMachinesError(String error) {
    // Multi-machine setups are recognized only by the "multi-VM" text in Vagrant's error output.
    return error.contains("multi-VM");
  }

  public static List<String> getVagrantMachines(@NotNull String instanceFolder) {
    // Returns the machine names declared in the Vagrantfile config found in the folder, or an
    // empty list when no config is found.
    VagrantFileConfig config = VagrantFileConfig.findInFolder(instanceFolder);
    return config != null ? config.getMachineConfigurationNames() : Lists.<String>newArrayList();
  }
}
