/*
 * Generates Python skeletons for a remote SDK by running interpreter commands over SSH and
 * bringing remote source files into a local folder. Ordinary command runs go through
 * runProcessWithOptionalLineOutputListener, which connects using the credentials fetched once in
 * the constructor, optionally feeds stdin and streams output lines to a listener, and returns the
 * captured output. To download sources, it first starts a remote generator3 run with -z, sends it
 * the list of files over stdin, and waits for it to report a zip path on an "OK: " line. That zip
 * is then transferred and unpacked locally. If any step of that path fails, every source item is
 * transferred one by one instead.
 */
package com.jetbrains.python.remote;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.process.CapturingSshProcessHandler;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.ArrayUtil;
import com.intellij.util.io.ZipUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonSdkUtil;
import com.jetbrains.python.sdk.skeletons.LineWiseProcessOutputListener;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ThrowableInstanceNeverThrown")
final class PyRemoteSkeletonGenerator extends PyRemoteSkeletonGeneratorWithRemoteSources {
  // Fields
  @Nullable
  private final Component myOwnerComponent;
  /**
   * Fetched once in the constructor and shared by every connection, helper upload, path lookup and
   * file transfer in this class.
   */
  private final PyRemoteSdkCredentials myRemoteSdkData;

  PyRemoteSkeletonGenerator(@Nullable Project project, @Nullable Component ownerComponent, String skeletonsPath, Sdk sdk)
    throws ExecutionException {
    super(skeletonsPath, sdk, null, project);

    myOwnerComponent = ownerComponent;
    // An interruption while fetching credentials is rethrown unchecked, so constructing this
    // object never throws InterruptedException.
    try {
      myRemoteSdkData = getRemoteSdkAdditionalData().getRemoteSdkCredentials(false);
    }
    catch (InterruptedException e) {
      throw new RuntimeException("Couldn't get remote credentials", e);
    }
  }

  /**
   * Blocks until the helper upload future completes; any failure, including interruption, is only
   * logged, so generation continues afterwards.
   */
  @Override
  public void prepare() {
    ListenableFuture<?> future = PyHelpersUpload.uploadAllHelpers(mySdk, myProject, null, myRemoteSdkData, false);
    try {
      future.get();
    }
    catch (Exception e) {
      LOG.error("Helpers upload failed", e);
    }
  }

  /**
   * Converts the array to a list and takes the same remote path as listener-based runs, with no
   * listener attached.
   */
  @Override
  protected ProcessOutput getProcessOutput(String homePath,
                                           @NotNull String[] commandLine,
                                           @Nullable String stdin,
                                           @NotNull Map<String, String> extraEnv,
                                           int timeout) throws InvalidSdkException {
    return runProcessWithOptionalLineOutputListener(homePath, Arrays.asList(commandLine), stdin, null);
  }

  /**
   * Same remote execution as getProcessOutput, but each output line is also forwarded to the
   * listener.
   */
  @Override
  @NotNull
  protected ProcessOutput runProcessWithLineOutputListener(@NotNull String homePath,
                                                           @NotNull List<String> cmd,
                                                           @NotNull Map<String, String> env,
                                                           @Nullable String stdin,
                                                           int timeout,
                                                           @NotNull LineWiseProcessOutputListener listener)
    throws ExecutionException, InvalidSdkException {
    return runProcessWithOptionalLineOutputListener(homePath, cmd, stdin, listener);
  }

  @NotNull
  private ProcessOutput runProcessWithOptionalLineOutputListener(@NotNull String homePath,
                                                                 @NotNull List<String> cmd,
                                                                 @Nullable String stdin,
                                                                 @Nullable LineWiseProcessOutputListener listener)
    throws InvalidSdkException {
    String[] commandLine = addUnbuffered(homePath, ArrayUtil.toStringArray(cmd));
    PyRemoteSdkCredentials data = myRemoteSdkData;
    final ProcessOutput output;
    try {
      final PyRemotePathMapper pathMapper = createPathMappings(myProject, getRemoteSdkAdditionalData());
      final ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, myProject);
      // Any ExecutionException from building, checking or running the connection is rewrapped as
      // InvalidSdkException below.
      RemoteSdkSessionUtil.checkConnection(connectionBuilder, myProject);
      final CapturingSshProcessHandler handler =
        PyRemoteProcessUtil.getProcessHandler(connectionBuilder, data, pathMapper, commandLine, null, false);

      // Attached before runProcess starts, so no output line is missed.
      if (listener != null) {
        handler.addProcessListener(new LineWiseProcessOutputListener.Adapter(listener));
      }

      // The stdin text is queued before runProcess is called, so the remote process can read it as
      // it starts.
      if (stdin != null) {
        sendLineToProcessInput((BaseProcessHandler)handler, stdin);
      }

      // Blocks until the remote process ends and returns its captured stdout, stderr and exit
      // code.
      output = handler.runProcess();
    }
    catch (ExecutionException e) {
      // Callers of both run methods see connection and execution problems only as
      // InvalidSdkException.
      throw new InvalidSdkException(e.getMessage(), e);
    }
    return output;
  }

  @Override
  public void finishSkeletonsGeneration() {
  }

  /**
   * Starts the zip command; the assert only checks the SDK data type when assertions are enabled,
   * otherwise a wrong type fails at the cast.
   */
  @NotNull
  private ProcessHandler getProcessHandler(@Nullable Project project, @NotNull GeneralCommandLine commandLine)
    throws InvalidSdkException {
    PyRemoteProcessHandler process;
    try {
      assert mySdk.getSdkAdditionalData() instanceof PyRemoteSdkAdditionalDataBase;
      process = startRemoteProcessImpl(project,
                                       myRemoteSdkData, commandLine,
                                       createPathMappings(project, (PyRemoteSdkAdditionalDataBase)mySdk.getSdkAdditionalData()));
    }
    catch (RemoteSdkException e) {
      // A RemoteSdkException becomes an InvalidSdkException with a localized message.
      throw new InvalidSdkException(PySshInterpreterBundle.message("python.remote.skeleton.generator.error.running.sdk"));
    }
    return process;
  }

  /**
   * Order matters: connect and check, upload helpers, patch the command line for the SSH session,
   * then set the remote interpreter as the executable and start the process with a
   * pseudo-terminal.
   */
  @NotNull
  private static PyRemoteProcessHandler startRemoteProcessImpl(@Nullable Project project,
                                                               @NotNull PyRemoteSdkCredentials data,
                                                               @NotNull GeneralCommandLine commandLine,
                                                               @NotNull PyRemotePathMapper pathMapper)
    throws RemoteSdkException {
    ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, project);
    RemoteSdkSessionUtil.checkConnection(connectionBuilder, project);

    PyRemoteProcessUtil.uploadAllHelpers(data, project);

    final PyRemoteSocketToLocalHostProvider sshRemoteSocketProvider = PyRemoteSocketToLocalHostProviderFactory.ssh(connectionBuilder, data);
    PySshCommandLineStateUtil
      .patchCommandLineForSshSession(commandLine, data, pathMapper, sshRemoteSocketProvider);
    // Set after patching, replacing the SDK home path given to the command line in
    // createZipSourcesCommandLine with the interpreter path from the credentials.
    commandLine.setExePath(data.getInterpreterPath());

    SshExecProcess process = RemoteCredentialsUtil.processBuilder(connectionBuilder, commandLine)
      .withAllocatePty(true)
      .start();

    final PyRemoteProcessHandler handler = PyRemoteProcessHandler.createProcessHandler(process, data, commandLine, pathMapper, sshRemoteSocketProvider);
    return handler;
  }

  /**
   * Builds "<home> <helpers>/generator3/__main__.py -z <skeletonsPath>"; the empty "Exe Options"
   * group comes first so interpreter options land before the script group.
   */
  @NotNull
  private GeneralCommandLine createZipSourcesCommandLine() {
    final GeneralCommandLine cmd = new GeneralCommandLine(mySdk.getHomePath());
    cmd.getParametersList().addParamsGroup("Exe Options");
    ParamsGroup group1 = cmd.getParametersList().addParamsGroup("Script");
    group1.addParameters(PythonHelpersLocator.getHelperPath("generator3/__main__.py"),
                         "-z", getSkeletonsPath());
    return cmd;
  }

  /**
   * Must run under a progress indicator, since the indicator is used without a null check; the
   * filter accepts every entry and counts it for the log line.
   */
  private static void extractSources(File arc, String localPath) throws IOException {
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    indicator.setText(PySshInterpreterBundle.message("ssh.interpreter.skeletons.extracting.contents.indicator.text", arc.getPath()));
    CountingFilenameFilter countingFilenameFilter = new CountingFilenameFilter();
    ZipUtil.extract(arc, new File(localPath), countingFilenameFilter);
    LOG.info("Extracted " + countingFilenameFilter.myCount + " files from skeletons zip");
  }

  /**
   * Writes one "remotePath archivePath" line per item, then "-" as the end marker. For example,
   * path /usr/lib/python3/os.py with arcPath /os.py becomes "/usr/lib/python3/os.py os.py".
   * Closing the writer closes the process's stdin. Write errors are logged, not thrown. Needs a
   * progress indicator like extractSources.
   */
  private static void sendSourcesToCompressList(@NotNull Collection<PyRemoteSourceItem> list, @NotNull ProcessHandler process) {
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    final PrintWriter w = new PrintWriter(process.getProcessInput());
    try {
      for (PyRemoteSourceItem sourceItem : list) {
        indicator.setText(PySshInterpreterBundle.message("ssh.interpreter.skeletons.compressing.module.indicator.text", sourceItem.getModule()));
        String arcPath = sourceItem.getArcPath();
        arcPath = StringUtil.trimStart(arcPath, "/");
        w.println(sourceItem.getPath() + " " + arcPath);
      }
      w.println("-");
      w.flush();
    }
    catch (Exception e) {
      LOG.error(e);
    }
    finally {
      w.close();
    }
  }

  /**
   * Accepts every entry, so myCount ends equal to the number of names the extraction passed
   * through it.
   */
  private static class CountingFilenameFilter implements FilenameFilter {
    private int myCount = 0;

    @Override
    public boolean accept(File dir, String name) {
      myCount++;
      return true;
    }
  }

  /**
   * Builds the skeletons path under the remote helpers directory, then rebuilds it with the path
   * style detected from the SDK home path.
   */
  @Override
  protected String getRemoteSkeletonsPath() {
    String sdkHomePath = mySdk.getHomePath();
    assert sdkHomePath != null;
    return RemoteFile.detectSystemByPath(sdkHomePath).createRemoteFile(
      PythonSdkUtil.getSkeletonsPath(myRemoteSdkData.getHelpersPath(), sdkHomePath)
      ).getPath();
  }

  @Override
  protected void downloadSourcesToLocalFolder(@NotNull final String localPath, @NotNull Collection<PyRemoteSourceItem> sourcesToDownload)
    throws InvalidSdkException {
    // Stays false unless the zip process exits with code 0; the download and extraction steps
    // below can reset it to false to force the fallback.
    final Ref<Boolean> zipTransfer = Ref.create(false);
    final Ref<PyRemoteSourceItem> zipSourceItem = Ref.create(null);
    final GeneralCommandLine cmd = createZipSourcesCommandLine();
    long compressingStartedInNanos = System.nanoTime();
    final ProcessHandler process = getProcessHandler(myProject, cmd);
    final Semaphore semaphore = new Semaphore(0);
    final StringBuilder output = new StringBuilder();
    process.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        String text = event.getText();
        output.append(text);
        // Only a chunk that begins with "OK: " is read. For example, "OK: /tmp/gen/src.zip\n"
        // yields path /tmp/gen/src.zip with parent /tmp/gen.
        if (text.startsWith("OK: ")) {
          text = text.substring(4).trim();
          zipSourceItem.set(new PyRemoteSourceItem(text, new File(text).getParent(), 0));
        }
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        LOG.info("Remote zip process terminated with exit code " + event.getExitCode());
        // Exit code 0 counts as success even if no "OK: " line was seen; zipSourceItem then stays
        // null.
        if (event.getExitCode() != 0) {
          zipTransfer.set(false);
        }
        else {
          zipTransfer.set(true);
        }
        // Wakes the waiting loop below as soon as the process ends.
        semaphore.release(1);
      }
    });
    // Started only after the listener is attached, so the "OK: " line and the exit code cannot be
    // missed.
    process.startNotify();
    LOG.info("Compressing " + sourcesToDownload.size() + " source files");
    sendSourcesToCompressList(sourcesToDownload, process);
    process.waitFor(2000);
    try {
      // Polls in 120-second slices until the process ends or signals termination, logging progress
      // each slice; there is no overall limit. A five-minute compression logs twice.
      while (!process.isProcessTerminated() && !semaphore.tryAcquire(120, TimeUnit.SECONDS)) {
        final long durationInMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - compressingStartedInNanos);
        LOG.info("Still compressing source files during " + StringUtil.formatDuration(durationInMillis) + "...");
      }
    }
    catch (InterruptedException e) {
      // An interrupted wait is treated as a failed zip, which leads to the item-by-item transfer.
      zipTransfer.set(false);
    }

    if (zipTransfer.get()) {
      try {
        // If no "OK: " line arrived, remoteZip is null and the resulting exception is caught
        // below, switching to the fallback.
        final PyRemoteSourceItem remoteZip = zipSourceItem.get();
        final String name = new File(remoteZip.getPath()).getName();
        final File zipFile = new File(localPath, name);
        // Deletes any earlier local file with the same name, so extraction reads only the freshly
        // downloaded archive.
        FileUtil.delete(zipFile);

        LOG.info("Downloading zipped sources and localSourcesFile: " + remoteZip.getPath());
        transferSources(Lists.newArrayList(remoteZip), localPath);

        LOG.info("Extracting downloaded zipped sources and localSourcesFile: " + zipFile.getPath());
        extractSources(zipFile, localPath);
      }
      catch (Exception e) {
        LOG.warn(e);
        zipTransfer.set(false);
      }
    }

    // Fallback: logs the zip process output collected so far, then transfers every requested item
    // individually; errors here are only logged.
    if (!zipTransfer.get()) {
      LOG.warn("Problems with compressing sources:\n" + output);
      try {
        transferSources(sourcesToDownload, localPath);
      }
      catch (Exception e) {
        LOG.error("Can't copy sources ", e);
      }
    }
  }

  private void transferSources(@NotNull Collection<PyRemoteSourceItem> sources, @NotNull String localFolder)
    throws FileSystemException {
    PyHelpersDownload.transferSources(mySdk, myProject, myOwnerComponent, myRemoteSdkData, sources, localFolder);
  }
}
