/*
 * Runs skeleton generation against a remote Python interpreter: helper commands execute remotely
 * over SSH or a remote process, and local paths in them are first rewritten to remote ones through
 * path mappings. refreshGeneratedSkeletons asks the remote generator for its module sources and
 * records their local paths and remote roots. It then downloads the missing or resized sources,
 * trying one remotely built zip first and falling back to copying files one by one. Each local
 * copy is stamped with its remote path as a file attribute. deleteOrLog needs a prior refresh, and
 * exists needs a prior listBinaries, because both read sets those calls fill.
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
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.intellij.util.ArrayUtil;
import com.intellij.util.io.ZipUtil;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.debugger.remote.PyPathMappingSettings;
import com.jetbrains.python.remote.transport.PySshConnectionManager;
import com.jetbrains.python.remote.transport.SshRunProcessSession;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PySkeletonGenerator;
import com.jetbrains.python.sdk.PySkeletonRefresher;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.sdk.SkeletonVersionChecker;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PyRemoteSkeletonGenerator extends PySkeletonGenerator {
  /**
   * Per-file persistent attribute, version 1, holding the remote path bytes of a downloaded
   * source; written by writeFilePathAttributes.
   */
  public static final FileAttribute REMOTE_PATH_ATTRIBUTE = new FileAttribute("skeleton.remote.path", 1, true);

  @Nullable
  private Project myProject;
  private final Sdk mySdk;
  /**
   * Rebuilt on each refresh by storeListedLocalPaths and read by deleteOrLog, so it must be filled
   * before any deletion pass.
   */
  private HashSet<String> myListedLocalPaths;  // local paths of the sources listed by the generator
  /**
   * Filled by listBinaries and read by exists.
   */
  private HashSet<String> myListedBinaries;    // binaries listed by the generator

  /**
   * One line of the remote source listing: the remote file path, the remote root it lies under,
   * and its size in bytes (0 when the size field does not parse).
   */
  private static class SourceItem {
    private final String myPath;
    private final String myRootPath;
    private final int mySize;

    private SourceItem(String path, String rootPath, int size) {
      myPath = path;
      myRootPath = rootPath;
      mySize = size;
    }

    public String getPath() {
      return myPath;
    }

    public String getRootPath() {
      return myRootPath;
    }

    public int getSize() {
      return mySize;
    }

    /**
     * Cuts the root prefix off the path, so path /usr/lib/py/os.py with root /usr/lib/py gives
     * /os.py, leading slash kept; assumes the path starts with the root.
     */
    public String getModule() {
      return myPath.substring(myRootPath.length());
    }
  }

  PyRemoteSkeletonGenerator(@Nullable Project project, String sdkSkeletonsPath, Sdk sdk) {
    super(sdkSkeletonsPath);
    myProject = project;
    mySdk = sdk;
  }

  @Override
  protected ProcessOutput getProcessOutput(String homePath,
                                           String[] commandLine,
                                           String[] env,
                                           int timeout) throws InvalidSdkException {
    // Inserts -u before mapping, so every index after 0 shifts by one.
    commandLine = addUnbuffered(homePath, commandLine);
    PythonRemoteSdkAdditionalData data = getRemoteSdkData();
    try {
      PyPathMappingSettings mappings = createPathMappings(data);

      // Any argument under a mapped local root is converted to its remote path, then normalised
      // through RemoteFile for the OS detected from the interpreter path.
      for (int i = 0; i < commandLine.length; i++) {
        if (mappings.canReplaceLocal(commandLine[i])) {
          commandLine[i] = RemoteFile.detectSystemByPath(data.getInterpreterPath()).createRemoteFile(mappings.convertToRemote(
            commandLine[i])).getPath();
        }
      }
      commandLine[1] = mappings.convertToRemote(commandLine[1]);
      // Runs over the SSH session for this SDK, so the output comes from the remote interpreter.
      SshRunProcessSession runProcessSession = getRunProcessSession(data);
      return PyRemoteProcessUtil.getProcessOutput(data, commandLine, runProcessSession, false);
    }
    catch (PyRemoteInterpreterException e) {
      throw new InvalidSdkException("Error running SDK", e);
    }
  }

  /**
   * Puts -u right after the executable so Python output arrives unbuffered, e.g. [python, gen.py,
   * -v] becomes [python, -u, gen.py, -v]; skipped when the path contains jython, and an empty
   * command is only logged and returned unchanged.
   */
  private static String[] addUnbuffered(String homePath, String[] commandLine) {
    List<String> cmd = Lists.newArrayList(commandLine);
    if (!homePath.contains("jython")) {
      if (cmd.isEmpty()) {
        LOG.warn("Command line is empty for getProcessOutput");
      }
      else {
        cmd.add(1, "-u"); // set unbuffered mode
      }
    }
    commandLine = ArrayUtil.toStringArray(cmd);
    return commandLine;
  }


  @Override
  public void finishSkeletonsGeneration() {
  }

  /**
   * Three mappings are made: helpers, the IDE system path to the remote helpers path, and the
   * local skeletons dir to the remote one, so both ways of starting a process resolve local paths
   * remotely.
   */
  private PyPathMappingSettings createPathMappings(PythonRemoteSdkAdditionalData remoteSdkData) {
    PyPathMappingSettings mappings = new PyPathMappingSettings();
    PythonRemoteInterpreterManager.addHelpersMapping(remoteSdkData, mappings);
    mappings.addMapping(PathManager.getSystemPath(), remoteSdkData.getPyCharmHelpersPath());
    mappings.addMapping(getSkeletonsPath(), getRemoteSkeletonsPath());
    return mappings;
  }

  /**
   * Starts a process whose stdin and stdout stay attached, which downloadSources needs; a null
   * manager is reported as the WebDeployment plugin being unavailable.
   */
  @Override
  protected ProcessHandler getProcessHandler(Project project, GeneralCommandLine commandLine)
    throws InvalidSdkException {
    PythonRemoteSdkAdditionalData remoteSdkData = getRemoteSdkData();
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    if (manager != null) {
      try {
        return manager.startRemoteProcess(project, remoteSdkData, commandLine, createPathMappings(remoteSdkData));
      }
      catch (PyRemoteInterpreterException e) {
        throw new InvalidSdkException("Error running SDK");
      }
    }
    else {
      throw new InvalidSdkException("Remote interpreter can't be executed. Please enable WebDeployment plugin.");
    }
  }

  @NotNull
  private PythonRemoteSdkAdditionalData getRemoteSdkData() {
    // Assumes the SDK carries remote additional data; any other type fails the cast.
    return (PythonRemoteSdkAdditionalData)mySdk.getSdkAdditionalData();
  }

  @Override
  public void refreshGeneratedSkeletons() {
    long started = System.currentTimeMillis();

    try {
      // The listing runs remotely with the remote skeletons path.
      List<SourceItem> allSources = listSources(mySdk, getRemoteSkeletonsPath());
      // Recorded before downloading so deleteOrLog keeps these files during cleanup.
      storeListedLocalPaths(allSources);
      updateRemoteRoots(getRemoteSdkData(), allSources);
      // Collections2.filter returns a live view, so shouldCopy is re-evaluated every time the
      // collection is iterated.
      Collection<SourceItem> sourcesToDownload = Collections2.filter(allSources, new Predicate<SourceItem>() {
        @Override
        public boolean apply(SourceItem input) {
          return shouldCopy(input);
        }
      });
      if (!sourcesToDownload.isEmpty()) {
        downloadSources(sourcesToDownload);
      }
      // Attributes are written for every listed source, not just those downloaded this time.
      writeFilePathAttributes(allSources);
    }
    catch (InvalidSdkException ignore) {
    }

    long time = doneIn(started);
    LOG.info("Sources and skeletons are loaded in " + time +" millis.");
  }

  /**
   * Asks the remote generator to zip the given sources, waits for it, then copies and unpacks that
   * zip; if zipping fails, each file is copied separately instead.
   */
  private void downloadSources(Collection<SourceItem> sourcesToDownload) throws InvalidSdkException {
    final Ref<Boolean> zipTransfer = Ref.create(false);
    final Ref<SourceItem> zipSourceItem = Ref.create(null);
    GeneralCommandLine cmd = createZipSourcesCommandLine();
    final ProcessHandler process = getProcessHandler(myProject, cmd);
    final Semaphore semaphore = new Semaphore(0);
    final StringBuilder output = new StringBuilder();
    // Collects all output for diagnostics; the line "OK: <remote zip>" names the archive, and
    // using its parent as root makes getModule yield /name.zip, so it lands directly in the
    // skeletons dir.
    process.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        String text = event.getText();
        output.append(text);
        if (text.startsWith("OK: ")) {
          text = text.substring(4).trim();
          zipSourceItem.set(new SourceItem(text, new File(text).getParent(), 0));
        }
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        // Only exit code 0 counts as a usable zip; the semaphore release wakes the waiting thread
        // either way.
        if (event.getExitCode() != 0) {
          zipTransfer.set(false);
        }
        else {
          zipTransfer.set(true);
        }
        semaphore.release(1);
      }
    });
    // Started before the list is written so the listener catches all output.
    process.startNotify();
    sendSourcesToCompressList(sourcesToDownload, process);

    // Waits up to 2 s, then if still running up to 120 s more on the semaphore; a timeout or
    // interrupt switches to the per-file fallback.
    process.waitFor(2000);
    try {
      if (!process.isProcessTerminated() && !semaphore.tryAcquire(120, TimeUnit.SECONDS)) {
        zipTransfer.set(false);
      }
    }
    catch (InterruptedException e) {
      zipTransfer.set(false);
    }
    // Copies the single zip item and extracts it into the skeletons dir; a failure here is only
    // logged.
    if (zipTransfer.get()) {
      try {
        SourceItem remoteZip = zipSourceItem.get();
        transferSources(myProject, Lists.newArrayList(remoteZip));
        extractSkeletons(new File(remoteZip.getPath()).getName());
      }
      catch (Exception e) {
        LOG.warn(e);
        zipTransfer.set(false);
      }
    }
    else {
      LOG.warn("Problems with compressing sources:\n" + output.toString());
      try {
        // The per-file copy receives the filtered view, so only items still failing shouldCopy are
        // sent.
        transferSources(myProject, sourcesToDownload);
      }
      catch (Exception e) {
        LOG.error("Can't copy sources ", e);
      }
    }
    // Refreshes the skeletons dir recursively and asynchronously so the IDE sees the new files.
    VirtualFile skeletons = LocalFileSystem.getInstance().refreshAndFindFileByPath(getSkeletonsPath());
    assert skeletons != null;
    skeletons.refresh(true, true);
  }

  /**
   * Builds interpreter generator3.py -z <local skeletons path>; the local path is mapped to the
   * remote one when getProcessHandler starts it.
   */
  private GeneralCommandLine createZipSourcesCommandLine() {
    GeneralCommandLine cmd = new GeneralCommandLine(mySdk.getHomePath());
    cmd.getParametersList().addParamsGroup("Exe Options");
    final ParamsGroup scriptGroup = cmd.getParametersList().addParamsGroup("Script");
    scriptGroup.addParameters(PythonHelpersLocator.getHelperPath("generator3.py"), "-z", getSkeletonsPath());
    return cmd;
  }

  /**
   * Replaces the SDK's remote roots with the root of each listed source, then points the SDK at
   * the local skeletons path.
   */
  private void updateRemoteRoots(PythonRemoteSdkAdditionalData data, List<SourceItem> list) {
    data.clearRemoteRoots();
    for (SourceItem sourceItem : list) {
      data.addRemoteRoot(sourceItem.getRootPath());
    }
    data.setSkeletonsPath(getSkeletonsPath());
  }

  /**
   * Each item's local file is the skeletons dir plus its module path; its remote path is stored as
   * bytes in the platform default charset, and files not found are only logged.
   */
  private void writeFilePathAttributes(Collection<SourceItem> download) {
    for (SourceItem item : download) {
      String path = new File(getSkeletonsPath(), item.getModule()).getPath();
      VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
      try {
        if (file != null) {
          REMOTE_PATH_ATTRIBUTE.writeAttributeBytes(file, item.getPath().getBytes());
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
   * The archive is unpacked in place inside the skeletons dir; a progress indicator must be
   * active.
   */
  private void extractSkeletons(String fileName) throws IOException {
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    final File archive = new File(getSkeletonsPath(), fileName);
    indicator.setText("Extracting contents of " + archive.getPath());
    ZipUtil.extract(archive, new File(getSkeletonsPath()), null);
  }

  public SshRunProcessSession getRunProcessSession(@NotNull PythonRemoteSdkAdditionalData data) throws PyRemoteInterpreterException {
    // Without a project the default project is used to obtain the session.
    return PySshConnectionManager.getInstance().getSession(myProject != null ? myProject : ProjectManager.getInstance().getDefaultProject(), data);
  }

  /**
   * Feeds the zip command over stdin one "remotePath archivePath" line per source, the archive
   * path being the module without its leading slash (e.g. "/usr/lib/py/os.py os.py"), then a lone
   * "-" line; closing the writer closes the process stdin.
   */
  private static void sendSourcesToCompressList(Collection<SourceItem> list, ProcessHandler process) {
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    final PrintWriter writer = new PrintWriter(process.getProcessInput());
    try {
      for (SourceItem sourceItem : list) {
        indicator.setText("Compressing "+sourceItem.getModule());
        String arcPath = sourceItem.getModule();
        if (arcPath.startsWith("/")) {
          arcPath = arcPath.substring(1);
        }
        writer.println(sourceItem.getPath() + " " + arcPath);
      }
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

  /**
   * Built from the remote helpers path and interpreter home, with separators chosen by the OS
   * detected from the home path.
   */
  private String getRemoteSkeletonsPath() {
    return RemoteFile.detectSystemByPath(mySdk.getHomePath()).createRemoteFile(
      PythonSdkType.getSkeletonsPath(getRemoteSdkData().getPyCharmHelpersPath(), mySdk.getHomePath())).getPath();
  }

  private static long doneIn(long started) {
    return System.currentTimeMillis() - started;
  }

  /**
   * Uses the same local mapping as getLocalFile so the paths match what deleteOrLog receives.
   */
  private void storeListedLocalPaths(List<SourceItem> list) {
    myListedLocalPaths = Sets.newHashSet();
    for (SourceItem item : list) {
      myListedLocalPaths.add(getLocalFile(item).getPath());
    }
  }

  @Override
  public boolean deleteOrLog(File item) {
    if (!myListedLocalPaths.contains(item.getPath())) return super.deleteOrLog(item);
    else return false;
  }

  /**
   * Opens a file-transfer connection from the SDK's remote settings and runs one copy operation
   * per item, checking for cancellation before each.
   */
  private void transferSources(Project project,
                               Collection<SourceItem> list) throws FileSystemException {
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    FileTransferConfig fileTransferConfig = PyRemoteSdkUtil.createFromRemoteSdkData(getRemoteSdkData());
    final WebServerConfig webServerConfig = new WebServerConfig();
    webServerConfig.setFileTransferConfig(fileTransferConfig);
    webServerConfig.setId("DownloadSkeletons" + webServerConfig.toString());
    final RemoteConnection connection =
      RemoteConnectionManager.getInstance().openConnection(project, "Downloading remote skeletons and libraries", webServerConfig,
                                                           FileTransferConfig.Origin.Default, null);

    List<TransferOperation> transferOperations = Lists.newArrayList();
    for (SourceItem item : list) {
      // Items already up to date are skipped; the zip item has size 0, so any non-empty local copy
      // left from before is copied again.
      if (shouldCopy(item)) transferOperations.add(createCopyOperation(item, connection));
    }

    PyRemoteTransferUtil.PyExecutionContext context = new PyRemoteTransferUtil.PyExecutionContext(project, indicator, webServerConfig,
                                                                                                  connection);
    context.setServerSideModification(false);
    for (TransferOperation operation : transferOperations) {
      context.getProgressIndicator().checkCanceled();
      context.getProgressIndicator().setText(operation.getProgressText(context));
      operation.execute(context);
    }
  }

  /**
   * A file is taken as current when it exists and its length equals the listed size; content is
   * not compared, e.g. listed 0 against a local 1200 bytes triggers a copy.
   */
  private boolean shouldCopy(SourceItem item) {
    File localFile = getLocalFile(item);
    return !localFile.exists() || localFile.length() != item.getSize();
  }

  private File getLocalFile(SourceItem item) {
    return new File(getSkeletonsPath(), item.getModule());
  }

  /**
   * The source resolves on the remote file system and the target is the local skeleton path for
   * the same module.
   */
  private TransferOperation createCopyOperation(SourceItem item, RemoteConnection connection) throws FileSystemException {
    FileObject source = connection.getFileSystem().resolveFile(item.getPath());
    FileObject target = DeploymentPathUtils.getLocalFile(getLocalFile(item).getPath());
    return new TransferOperation.Copy(source, target);
  }

  @NotNull
  @Override
  public ListBinariesResult listBinaries(@NotNull Sdk sdk, @NotNull String skeletonsPath) throws InvalidSdkException {
    myListedBinaries = Sets.newHashSet();
    ListBinariesResult result = super.listBinaries(sdk, skeletonsPath);
    for (PySkeletonRefresher.PyBinaryItem item : result.modules.values()) {
      myListedBinaries.add(item.getPath());
    }

    return result;
  }

  /**
   * Runs generator3.py -v -S -s on the remote interpreter with a 240000 ms (240 s) timeout; a
   * non-zero exit raises with the timeout or stderr text, and an empty output raises too.
   */
  @NotNull
  public List<SourceItem> listSources(Sdk sdk, final String skeletonsPath) throws InvalidSdkException {
    // get the file list
    String homePath = sdk.getHomePath();
    String parentDir = new File(homePath).getParent();
    long startTime = System.currentTimeMillis();
    String[] cmd = new String[]{homePath, PythonHelpersLocator.getHelperPath("generator3.py"), "-v", "-S", "-s", skeletonsPath};
    // The parent directory is passed as the home path, so the jython check in addUnbuffered looks
    // at that directory.
    ProcessOutput process = getProcessOutput(parentDir, cmd, PythonSdkType.getVirtualEnvAdditionalEnv(homePath), 240000);
    LOG.info("Retrieving binary module list took " + doneIn(startTime) + " ms");
    if (process.getExitCode() != 0) {
      StringBuilder sb = (new StringBuilder("failed to run ")).append("generator3.py").append(" for ").append(homePath);
      if (process.isTimeout()) {
        sb.append(": timed out.");
      }
      else {
        sb.append(", exit code ").append(process.getExitCode()).append(", stderr: \n-----\n");
        for (String line : process.getStderrLines()) {
          sb.append(line).append("\n");
        }
        sb.append("-----");
      }
      throw new InvalidSdkException(sb.toString());
    }

    List<String> lines = process.getStdoutLines();
    if (lines.size() < 1) throw new InvalidSdkException("Empty output from " + "generator3.py" + " for " + homePath);
    Iterator<String> iter = lines.iterator();

    // at least the first line must tell the version
    SkeletonVersionChecker.fromVersionString(iter.next().trim());

    // next lines must list module sources
    List<SourceItem> result = Lists.newArrayList();
    boolean end = false;

    while (iter.hasNext()) {
      String line = iter.next();
      line = line.trim();
      if ("END".equals(line)) {
        end = true;
        break;
      }
      // line = path \t root path \t size
      try {
        // Lines missing the root field are logged and skipped; a bad or missing size just leaves
        // 0.
        String[] fields = line.split("\t");
        String path = fields[0];
        String rootPath = fields[1];
        int size = 0;
        try {
          size = Integer.parseInt(fields[2]);
        }
        catch (Exception ignore) {
        }
        result.add(new SourceItem(path, rootPath, size));
      }
      catch (Exception e) {
        LOG.error("Error parsing output: " + line, e);
      }
    }
    // Without END the parsed items are still returned; the gap is only logged.
    if (!end) LOG.error("Skeletons generator: list_sources: no END of output");

    return result;
  }

  /**
   * Answers only from the last listBinaries call; a name counts as present when it equals a listed
   * binary path.
   */
  public boolean exists(String name) {
    return myListedBinaries.contains(name);
  }
}
