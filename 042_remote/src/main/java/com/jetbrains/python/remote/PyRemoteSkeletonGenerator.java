/*
 * Fetches Python sources and skeletons for a remote interpreter by running the generator3.py
 * helper on the remote side and copying the results into the local skeletons directory. Before a
 * command runs, local helper and skeleton paths in it are rewritten to remote ones through path
 * mappings. refreshGeneratedSkeletons lists the remote sources and records their roots on the SDK
 * data. It then downloads the sources that need copying, first as one zip built remotely and
 * otherwise file by file, and finally tags each local file with its remote path. The last listed
 * local paths and binaries are kept in fields, so deleteOrLog spares those files and exists
 * answers from the last binary listing.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.intellij.remotesdk.RemoteFile;
import com.intellij.remotesdk.RemoteInterpreterException;
import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.io.ZipUtil;
import com.jetbrains.plugins.remotesdk.transport.SshConnectionManager;
import com.jetbrains.plugins.remotesdk.transport.SshRunProcessSession;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;
import com.jetbrains.python.sdk.skeletons.PySkeletonRefresher;
import com.jetbrains.python.sdk.skeletons.SkeletonVersionChecker;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PyRemoteSkeletonGenerator extends PySkeletonGenerator {
  /**
   * Stored on local skeleton files; writeFilePathAttributes puts the remote source path here as
   * the raw bytes of the path string.
   */
  public static final FileAttribute REMOTE_PATH_ATTRIBUTE = new FileAttribute("skeleton.remote.path", 1, true);
  @Nullable private Project myProject;
  @Nullable private Component myOwnerComponent;
  private final Sdk mySdk;
  /**
   * Local paths from the last listSources result, filled by storeListedLocalPaths; deleteOrLog
   * refuses to delete any path in this set.
   */
  private HashSet<String> myListedLocalPaths = Sets.newHashSet();
  /**
   * Paths from the last listBinaries result; exists answers by membership in this set, so it is
   * empty until listBinaries has run.
   */
  private HashSet<String> myListedBinaries = Sets.newHashSet();

  PyRemoteSkeletonGenerator(@Nullable Project project, @Nullable Component ownerComponent, String path, Sdk sdk) {
    super(path);
    myProject = project;
    myOwnerComponent = ownerComponent;
    mySdk = sdk;
  }

  /**
   * Uploads helpers only when a project is set; with a null project nothing is uploaded. The cast
   * requires the SDK's additional data to be RemoteSdkData.
   */
  public void prepare() {
    if (myProject != null) {
      RemoteSdkData remoteSdkData = (RemoteSdkData)mySdk.getSdkAdditionalData();
      assert remoteSdkData != null;
      final PyRemoteTransfer remoteTransfer = new PyRemoteTransfer(myProject, null, remoteSdkData);
      remoteTransfer.uploadHelpers(false);
    }
  }

  /**
   * Runs the command on the remote interpreter over an SSH session after adding "-u" and rewriting
   * every mappable local path into the remote system's path form. The env and timeout arguments
   * are not used here. A RemoteInterpreterException is wrapped as its cause in an
   * InvalidSdkException.
   */
  protected ProcessOutput getProcessOutput(String homePath, String[] commandLine, String[] env, int timeout) throws InvalidSdkException {
    commandLine = addUnbuffered(homePath, commandLine);

    RemoteSdkData data = getRemoteSdkData();
    try {
      final PathMappingSettings mappings = createPathMappings(data);
      for (int i = 0; i < commandLine.length; i++) {
        if (mappings.canReplaceLocal(commandLine[i])) {
          // The remote path style is detected from the interpreter path, so mapped paths get that
          // system's separators.
          final RemoteFile remoteFile = RemoteFile.detectSystemByPath(data.getInterpreterPath());
          commandLine[i] = remoteFile.createRemoteFile(mappings.convertToRemote(commandLine[i])).getPath();
        }
      }

      // Position 1 is converted without the canReplaceLocal check. When addUnbuffered inserted
      // "-u", this position holds that flag; for a jython home it holds the first argument after
      // the executable.
      commandLine[1] = mappings.convertToRemote(commandLine[1]);

      SshRunProcessSession runProcessSession = getRunProcessSession(data);
      return PyRemoteProcessUtil.getProcessOutput(runProcessSession, data, commandLine);
    }
    catch (RemoteInterpreterException e) {
      throw new InvalidSdkException("Error running SDK", e);
    }
  }

  /**
   * Inserts "-u" right after the executable, so [python, gen.py, -v] becomes [python, -u, gen.py,
   * -v]. A homePath containing "jython" gets no flag, and an empty command line is returned
   * unchanged with a warning.
   */
  private static String[] addUnbuffered(String homePath, String[] commandLine) {
    final List<String> cmd = Lists.newArrayList(commandLine);

    if (!homePath.contains("jython")) {
      if (cmd.isEmpty()) {
        LOG.warn("Command line is empty for getProcessOutput");
      }
      else {
        cmd.add(1, "-u");
      }
    }
    commandLine = ArrayUtil.toStringArray(cmd);
    return commandLine;
  }

  /**
   * Overrides the base hook with no action.
   */
  public void finishSkeletonsGeneration() {
  }

  @NotNull
  private PathMappingSettings createPathMappings(RemoteSdkData remoteSdkData) {
    final PathMappingSettings mappings = new PathMappingSettings();
    PythonRemoteInterpreterManager.addHelpersMapping(remoteSdkData, mappings);

    mappings.addMapping(PathManager.getSystemPath(), remoteSdkData.getHelpersPath());
    mappings.addMapping(getSkeletonsPath(), getRemoteSkeletonsPath());
    return mappings;
  }

  /**
   * Starts a remote process that listeners can attach to; downloadSources uses it for the zip
   * helper. A null manager means remote execution is unavailable. The RemoteInterpreterException
   * cause is not attached to the thrown exception.
   */
  protected ProcessHandler getProcessHandler(Project project, GeneralCommandLine commandLine) throws InvalidSdkException {
    PyRemoteSdkAdditionalData remoteSdkData = getRemoteSdkData();
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    if (manager != null) {
      try {
        return manager.startRemoteProcess(project, remoteSdkData, commandLine, createPathMappings(remoteSdkData));
      }
      catch (RemoteInterpreterException e) {
        throw new InvalidSdkException("Error running SDK");
      }
    }
    else {
      throw new InvalidSdkException("Remote interpreter can't be executed. Please enable WebDeployment plugin.");
    }
  }

  @NotNull
  private PyRemoteSdkAdditionalData getRemoteSdkData() {
    PyRemoteSdkAdditionalData sdkAdditionalData = (PyRemoteSdkAdditionalData)mySdk.getSdkAdditionalData();
    return sdkAdditionalData;
  }

  /**
   * An InvalidSdkException from listing or downloading is only logged at info level, and the
   * elapsed time is logged either way.
   */
  public void refreshGeneratedSkeletons() {
    final long started = System.currentTimeMillis();

    try {
      // The remote skeletons path is passed as the extra sys.path entry for the listing.
      final List<PyRemoteTransfer.SourceItem> allSources = listSources(mySdk, getRemoteSkeletonsPath());
      storeListedLocalPaths(allSources);
      final PyRemoteSdkAdditionalData remoteSdkData = getRemoteSdkData();
      updateRemoteRoots(remoteSdkData, allSources);

      // Collections2.filter returns a lazy view, so shouldCopy is evaluated again each time the
      // collection is iterated; downloadSources applies the same predicate once more.
      final Collection<PyRemoteTransfer.SourceItem> sourcesToDownload = Collections2.filter(allSources,
                                                                                            new Predicate<PyRemoteTransfer.SourceItem>() {
                                                                                              @Override
                                                                                              public boolean apply(PyRemoteTransfer.SourceItem input) {
                                                                                                return input.shouldCopy(getSkeletonsPath());
                                                                                              }
                                                                                            });
      if (!sourcesToDownload.isEmpty()) {
        // send sources for compression
        downloadSources(sourcesToDownload, getSkeletonsPath());
      }
      // Attributes are written for every listed source, not only the downloaded ones, so files
      // already present locally also record their remote path.
      writeFilePathAttributes(allSources);
    }
    catch (InvalidSdkException e) {
      LOG.info(e);
    }
    final long time = doneIn(started);
    LOG.info("Sources and skeletons are loaded in " + time + " millis.");
  }

  private GeneralCommandLine createZipSourcesCommandLine() {
    // Builds "python generator3.py -z <local skeletons path>". The helper and skeleton paths are
    // local here; the mappings that getProcessHandler passes turn them into remote paths.
    final GeneralCommandLine cmd = new GeneralCommandLine(mySdk.getHomePath());
    cmd.getParametersList().addParamsGroup("Exe Options");
    ParamsGroup scriptGroup = cmd.getParametersList().addParamsGroup("Script");
    scriptGroup.addParameters(PythonHelpersLocator.getHelperPath("generator3.py"), "-z", getSkeletonsPath());
    return cmd;
  }

  /**
   * Replaces the SDK's remote roots with the root path of each listed source, then stores the
   * local skeletons path on the same data.
   */
  private void updateRemoteRoots(PyRemoteSdkAdditionalData data, List<PyRemoteTransfer.SourceItem> list) {
    data.clearRemoteRoots();
    for (PyRemoteTransfer.SourceItem sourceItem : list) {
      data.addRemoteRoot(sourceItem.getRootPath());
    }
    data.setSkeletonsPath(getSkeletonsPath());
  }

  private void writeFilePathAttributes(Collection<PyRemoteTransfer.SourceItem> download) {
    for (PyRemoteTransfer.SourceItem item : download) {
      // The local target is the skeletons directory joined with the module's relative path.
      // refreshAndFindFileByPath makes files that were just extracted visible to the VFS.
      final String path = new File(getSkeletonsPath(), item.getModule()).getPath();
      final VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
      try {
        if (virtualFile != null) {
          // getBytes uses the platform default charset.
          REMOTE_PATH_ATTRIBUTE.writeAttributeBytes(virtualFile, item.getPath().getBytes());
        }
        else {
          LOG.warn("Can't file skeleton: " + path);
        }
      }
      catch (IOException e) {
        LOG.warn("Cant write attribute", e);
      }
    }
  }

  /**
   * Extracts into the local skeletons directory; the filter accepts every entry and counts them
   * for the log. setText is called on the progress indicator directly, so a progress indicator
   * must be present on the calling thread.
   */
  private void extractSkeletons(File arc) throws IOException {
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    indicator.setText("Extracting contents of " + arc.getPath());
    final CountingFilenameFilter countingFilenameFilter = new CountingFilenameFilter();
    ZipUtil.extract(arc, new File(getSkeletonsPath()), countingFilenameFilter);
    LOG.info("Extracted " + countingFilenameFilter.myCount + " files from skeletons zip");
  }

  public SshRunProcessSession getRunProcessSession(@NotNull RemoteSdkData data) throws RemoteInterpreterException {
    // Falls back to the default project when none was given.
    return SshConnectionManager.getInstance().getSession(myProject != null ? myProject : ProjectManager.getInstance().getDefaultProject(), data);
  }

  /**
   * Accepts every name and counts how many times it was asked.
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
   * Feeds the -z helper one line per source, "remotePath archivePath", with a leading '/' stripped
   * from the archive path. For example, module "/os.py" at "/usr/lib/os.py" gives "/usr/lib/os.py
   * os.py". Errors are logged rather than thrown, and closing the writer closes the process's
   * stdin.
   */
  private static void sendSourcesToCompressList(Collection<PyRemoteTransfer.SourceItem> list, ProcessHandler process) {
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    PrintWriter writer = new PrintWriter(process.getProcessInput());
    try {
      for (PyRemoteTransfer.SourceItem sourceItem : list) {
        indicator.setText("Compressing " + sourceItem.getModule());
        String arcPath = sourceItem.getModule();
        if (arcPath.startsWith("/")) {
          arcPath = arcPath.substring(1);
        }
        writer.println(sourceItem.getPath() + " " + arcPath);
      }
      // A lone "-" marks the end of the list for the helper.
      writer.println("-");
      writer.flush();
    }
    catch (Exception e) {
      LOG.error(e);
    }
    finally {
      writer.close();
    }
  }

  private String getRemoteSkeletonsPath() {
    String sdkHomePath = mySdk.getHomePath();
    assert sdkHomePath != null;
    final RemoteFile remoteFile = RemoteFile.detectSystemByPath(sdkHomePath);
    // Derived from the remote helpers path and the SDK home, then put into the remote system's
    // path form.
    return remoteFile.createRemoteFile(PythonSdkType.getSkeletonsPath(getRemoteSdkData().getHelpersPath(), sdkHomePath)).getPath();
  }

  private static long doneIn(long started) {
    return System.currentTimeMillis() - started;
  }

  private void storeListedLocalPaths(List<PyRemoteTransfer.SourceItem> list) {
    myListedLocalPaths.clear();
    for (PyRemoteTransfer.SourceItem item : list) {
      myListedLocalPaths.add(item.getLocalFile(getSkeletonsPath()).getPath());
    }
  }

  @Override
  public boolean deleteOrLog(@NotNull File item) {
    // Files listed by the last listSources call are kept, and false is returned without deleting
    // them; any other file goes through the base deletion.
    if (!myListedLocalPaths.contains(item.getPath())) {
      return super.deleteOrLog(item);
    }
    return false;
  }

  @NotNull
  @Override
  public ListBinariesResult listBinaries(@NotNull Sdk sdk, @NotNull String extraSysPath) throws InvalidSdkException {
    // The set is cleared before the base call, so if that call throws, the set stays empty.
    myListedBinaries.clear();
    final ListBinariesResult result = super.listBinaries(sdk, extraSysPath);
    for (PySkeletonRefresher.PyBinaryItem item : result.modules.values()) {
      myListedBinaries.add(item.getPath());
    }
    return result;
  }

  @NotNull
  public List<PyRemoteTransfer.SourceItem> listSources(final Sdk sdk, String extraSysPath) throws InvalidSdkException {
    final String homePath = sdk.getHomePath();
    final String parentDir = new File(homePath).getParent();
    long startTime = System.currentTimeMillis();
    String[] cmd = new String[]{homePath, PythonHelpersLocator.getHelperPath("generator3.py"), "-v", "-S", "-s", extraSysPath};
    // The parent directory is passed as homePath, and getProcessOutput uses that value only for
    // its "jython" check.
    ProcessOutput run = getProcessOutput(parentDir, cmd, PythonSdkType.getVirtualEnvAdditionalEnv(homePath), 240000);
    LOG.info("Retrieving binary module list took " + doneIn(startTime) + " ms");
    if (run.getExitCode() != 0) {
      // error; details are in stderr
      final StringBuilder sb = new StringBuilder("failed to run ").append("generator3.py")
        .append(" for ").append(homePath);
      if (run.isTimeout()) {
        sb.append(": timed out.");
      }
      else {
        sb.append(", exit code ").append(run.getExitCode()).append(", stderr: \n-----\n");

        final List<String> lines = run.getStderrLines();
        for (String line : lines) {
          sb.append(line).append("\n");
        }
        sb.append("-----");
      }
      throw new InvalidSdkException(sb.toString());
    }
    final List<String> lines = run.getStdoutLines();
    if (lines.size() < 1) {
      throw new InvalidSdkException("Empty output from " + "generator3.py" + " for " + homePath);
    }
    final Iterator<String> iterator = lines.iterator();
    // The first line is parsed as a skeleton version string; the returned value is not kept.
    SkeletonVersionChecker.fromVersionString(iterator.next().trim());

    final List<PyRemoteTransfer.SourceItem> result = Lists.newArrayList();
    boolean end = false;
    while (iterator.hasNext()) {
      String line = iterator.next();
      line = line.trim();
      if ("END".equals(line)) {
        end = true;
        break;
      }
      try {
        String[] parts;
        // For "/usr/lib/os.py\t/usr/lib\t2500" the result is SourceItem("/usr/lib/os.py",
        // "/usr/lib", 2500). A missing or non-numeric size column gives size 0, and fewer than two
        // columns makes the outer catch log and skip the line.
        parts = line.split("\t");
        String path = parts[0];
        String rootPath = parts[1];
        int size;
        try {
          size = Integer.parseInt(parts[2]);
        }
        catch (Exception e) {
          size = 0;
        }

        result.add(new PyRemoteTransfer.SourceItem(path, rootPath, size));
      }
      catch (Exception e) {
        LOG.error("Error parsing output: " + line, e);
      }
    }

    // A missing END is logged, but the items parsed so far are still returned.
    if (!end) {
      LOG.error("Skeletons generator: list_sources: no END of output");
    }
    return result;
  }

  /**
   * The remote zip helper is tried first: it prints "OK: <remote zip path>" and exits with code 0,
   * after which that one archive is transferred and extracted locally. Any failure along that path
   * falls back to copying each source separately. The local skeletons tree is refreshed afterwards
   * in either case.
   */
  private void downloadSources(final Collection<PyRemoteTransfer.SourceItem> allSources, final String localPath) throws InvalidSdkException {
    final Collection<PyRemoteTransfer.SourceItem> sourcesToDownload = Collections2.filter(allSources,
                                                                                          new Predicate<PyRemoteTransfer.SourceItem>() {
                                                                                            @Override
                                                                                            public boolean apply(PyRemoteTransfer.SourceItem input) {
                                                                                              return input.shouldCopy(localPath);
                                                                                            }
                                                                                          });

    if (sourcesToDownload.isEmpty()) return;


    final Ref<Boolean> zipTransfer = Ref.create(false);
    final Ref<PyRemoteTransfer.SourceItem> zipSourceItem = Ref.create(null);

    final GeneralCommandLine cmd = createZipSourcesCommandLine();
    final ProcessHandler process = getProcessHandler(myProject, cmd);

    // Released once by processTerminated, so the tryAcquire below can wait for the process to end.
    final Semaphore semaphore = new Semaphore(0);
    final StringBuilder output = new StringBuilder();
    process.addProcessListener(new ProcessAdapter() {
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        final String text = event.getText();
        output.append(text);
        // The "OK: " line must arrive at the start of one text chunk; otherwise no zip item is
        // recorded.
        if (text.startsWith("OK: ")) {
          final String text1 = text.substring(4).trim();
          // The zip's parent directory is used as its root, and its size is given as 0.
          zipSourceItem.set(new PyRemoteTransfer.SourceItem(text1, new File(text1).getParent(), 0));
        }
      }

      public void processTerminated(ProcessEvent event) {
        LOG.info("Remote zip process terminated with exit code " + event.getExitCode());
        if (event.getExitCode() != 0) {
          zipTransfer.set(false);
        }
        else {
          zipTransfer.set(true);
        }
        semaphore.release(1);
      }
    });
    // Notification starts before stdin is written, so the listener sees all output and the
    // termination event.
    process.startNotify();

    LOG.info("Compressing " + sourcesToDownload.size() + " source files");
    sendSourcesToCompressList(sourcesToDownload, process);

    // After the 2-second wait, a process still running gets up to 120 more seconds. A timeout or
    // an interruption switches to the per-file fallback.
    process.waitFor(2000); // wait 2 seconds
    try {
      if (!process.isProcessTerminated() && !semaphore.tryAcquire(120, TimeUnit.SECONDS)) {
        zipTransfer.set(false);
      }
    }
    catch (InterruptedException e) {
      zipTransfer.set(false);
    }

    // With exit code 0 but no "OK: " line, remoteZip is null, and the resulting exception is
    // caught below, which also switches to the fallback.
    if (zipTransfer.get()) {
      try {
        final PyRemoteTransfer.SourceItem remoteZip = zipSourceItem.get();
        final String name = new File(remoteZip.getPath()).getName();
        final File zipFile = new File(getSkeletonsPath(), name);

        // Removes any local file with the archive's name before the download.
        FileUtil.delete(zipFile);

        LOG.info("Downloading zipped sources and skeletons: " + remoteZip.getPath());

        transferSources(Lists.newArrayList(remoteZip));
        LOG.info("Extracting downloaded zipped sources and skeletons: " + zipFile.getPath());
        extractSkeletons(zipFile);
      }
      catch (Exception e) {
        LOG.warn(e);
        zipTransfer.set(false);
      }
    }

    // do standard process
    if (!zipTransfer.get()) {
      // The helper's full output is logged before each source is copied individually; a copy
      // failure is logged, not thrown.
      LOG.warn("Problems with compressing sources:\n" + output.toString());
      try {
        transferSources(sourcesToDownload);
      }
      catch (Exception e) {
        LOG.error("Can't copy sources ", e);
      }
    }

    // The local skeletons directory must exist; refresh(true, true) refreshes it asynchronously
    // and recursively.
    final VirtualFile skeletons = LocalFileSystem.getInstance().refreshAndFindFileByPath(getSkeletonsPath());
    assert skeletons != null;
    skeletons.refresh(true, true);
  }

  private void transferSources(Collection<PyRemoteTransfer.SourceItem> sources) throws FileSystemException {
    // A new PyRemoteTransfer is built on each call, with the owner component passed to it.
    final PyRemoteTransfer remoteTransfer = new PyRemoteTransfer(myProject, myOwnerComponent, getRemoteSdkData());
    remoteTransfer.transferSources(sources, getSkeletonsPath());
  }

  public boolean exists(String name) {
    // Returns false for every name until listBinaries has filled the set.
    return myListedBinaries.contains(name);
  }
}
