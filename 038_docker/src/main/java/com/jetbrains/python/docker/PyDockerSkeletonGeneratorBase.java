/*
 * Turns a Docker interpreter's remote sources and generated skeletons into local directories.
 * refreshGeneratedSkeletons lists the interpreter's source roots, gives each one a local folder
 * and stores the resulting path mappings in the SDK. It then copies each root, followed by the
 * skeletons volume, through the subclass's doDownloadSources, and removes the volume in a finally
 * block. prepareSkeletonsVolume creates the volume on first use and caches its name for
 * removeSkeletonsVolume. The reusable generation container sits in a field guarded by its own
 * lock, and finishSkeletonsGeneration tears it down.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.remote.run.common.PathsBuilder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.ExceptionFix;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorBase;
import com.jetbrains.python.remote.PyRemoteSourceItem;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PySdkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Docker skeleton generators share: the named skeletons volume bound at getRemoteSkeletonsPath(), the one container
 * reused for generation, and the copy of the interpreter sources and the skeletons to local directories. How a container is
 * run (plain Docker or a compose service) is the subclass's.
 */
public abstract class PyDockerSkeletonGeneratorBase extends PyRemoteSkeletonGeneratorBase {
  /**
   * Default container path of the skeletons; subclasses can move it by overriding
   * getRemoteSkeletonsPath, which the refresh uses when it binds the volume.
   */
  private static final String SKELETONS_CONTAINER_PATH = "/opt/pycharm/skeletons";

  @Nullable private final Project myProject;
  @NotNull private final Sdk mySdk;
  /**
   * Null until prepareSkeletonsVolume succeeds; removeSkeletonsVolume does nothing while it is
   * null.
   */
  private String mySkeletonsVolumeName;

  /**
   * Monitor for mySkeletonGenerationContainer. finishSkeletonsGeneration clears the field under
   * it, but the getter and setter take no lock, so subclasses use
   * getSkeletonGenerationContainerLock to guard their own access.
   */
  @NotNull private final Object mySkeletonGenerationContainerLock = new Object();
  @Nullable private RemoteDockerApplicationRuntime mySkeletonGenerationContainer;

  protected PyDockerSkeletonGeneratorBase(@Nullable Project project, @NotNull String skeletonsPath, @NotNull Sdk sdk) {
    super(skeletonsPath, sdk, null);
    myProject = project;
    mySdk = sdk;
  }

  @Nullable
  protected final Project getProject() {
    return myProject;
  }

  @NotNull
  protected final Sdk getSdk() {
    return mySdk;
  }

  /**
   * The cast assumes the SDK's additional data is a PyRemoteSdkAdditionalData; any other kind
   * fails with ClassCastException.
   */
  protected PyRemoteSdkAdditionalData getRemoteSdkAdditionalData() {
    return (PyRemoteSdkAdditionalData)mySdk.getSdkAdditionalData();
  }

  @NotNull
  protected final Object getSkeletonGenerationContainerLock() {
    return mySkeletonGenerationContainerLock;
  }

  @Nullable
  protected final RemoteDockerApplicationRuntime getSkeletonGenerationContainer() {
    return mySkeletonGenerationContainer;
  }

  protected final void setSkeletonGenerationContainer(@Nullable RemoteDockerApplicationRuntime container) {
    mySkeletonGenerationContainer = container;
  }

  /**
   * The generator's command line for one module: the options of the interactive generator, with the module, its file and the
   * assembly references (joined by ";") as arguments instead of lines on stdin.
   */
  @NotNull
  protected List<String> buildSkeletonGeneratorCommandLine(@NotNull String modname,
                                                           @Nullable String modfilename,
                                                           @Nullable List<String> assemblyRefs,
                                                           @NotNull String binaryPath,
                                                           @Nullable String extraSyspath) {
    // Example: binaryPath python, modname os, no file, no references and no extra path give
    // python, the generator3.py helper path, -d, the skeletons path and os. References A and B add
    // one last argument, A;B.
    List<String> commandLine = new ArrayList<>();
    commandLine.add(binaryPath);
    commandLine.add(PythonHelpersLocator.getHelperPath("generator3.py"));
    commandLine.add("-d");
    commandLine.add(getSkeletonsPath());
    // -x is added only when the application runs in internal mode.
    if (ApplicationManagerEx.getApplicationEx().isInternal()) {
      commandLine.add("-x");
    }
    if (!StringUtil.isEmpty(extraSyspath)) {
      commandLine.add("-s");
      commandLine.add(extraSyspath);
    }
    commandLine.add(modname);
    if (modfilename != null) {
      commandLine.add(modfilename);
    }
    if (assemblyRefs != null && !assemblyRefs.isEmpty()) {
      commandLine.add(StringUtil.join(assemblyRefs, ";"));
    }
    return commandLine;
  }

  /**
   * Never returns normally. Errors with an ExceptionFix in their cause chain keep that cause; all others are wrapped in
   * RegenerateSkeletonsException.
   */
  @Contract("_ -> fail")
  protected static InvalidSdkException propagateRecoverableException(@NotNull Exception e) throws InvalidSdkException {
    // An InvalidSdkException that already carries the fix is rethrown as it is, not wrapped a
    // second time.
    if (ExceptionUtil.causedBy(e, ExceptionFix.class)) {
      if (e instanceof InvalidSdkException) {
        throw (InvalidSdkException)e;
      }
      throw new InvalidSdkException(e.getMessage(), e);
    }
    // The RegenerateSkeletonsException sits between the new InvalidSdkException and the original
    // error, and the original message is kept at both levels.
    throw new InvalidSdkException(e.getMessage(), new RegenerateSkeletonsException(e.getMessage(), e));
  }

  /**
   * Prepares the skeletons volume so that the generator can write into it.
   *
   * @return name of the volume to bind
   */
  @NotNull
  protected abstract String setupSkeletonsVolume() throws ExecutionException, ServerRuntimeException;

  @NotNull
  protected abstract RemoteDockerRuntime createDockerRuntime() throws ServerRuntimeException, RemoteSdkException;

  protected abstract void doDownloadSources(@NotNull String srcRemotePath,
                                            @NotNull File targetLocalDir,
                                            @NotNull VolumesBuilder volumesBinds,
                                            @Nullable Map<String, String> labels)
    throws IOException, RemoteSdkException, ServerRuntimeException;

  @NotNull
  protected final String getSkeletonsVolumeName() {
    // The path is first given '/' separators, so C:\py\python.exe and C:/py/python.exe get the
    // same volume. hashCode can be negative, which gives names such as pycharm_skeletons_-42.
    return "pycharm_skeletons_" + FileUtil.toSystemIndependentName(mySdk.getHomePath()).hashCode();
  }

  /**
   * Sets the volume up on the first call and hands back its name after that; a setup that failed is tried again.
   */
  @NotNull
  protected final String prepareSkeletonsVolume() throws RemoteSdkException, ServerRuntimeException {
    // A ServerRuntimeException passes through as declared, and on any throw the field stays null.
    if (mySkeletonsVolumeName == null) {
      try {
        mySkeletonsVolumeName = setupSkeletonsVolume();
      }
      catch (RemoteSdkException e) {
        // A RemoteSdkException leaves unchanged, while an ExecutionException is converted into a
        // RemoteSdkException with the same message.
        throw e;
      }
      catch (ExecutionException e) {
        throw new RemoteSdkException(e.getMessage(), e);
      }
    }
    return mySkeletonsVolumeName;
  }

  @Override
  public void finishSkeletonsGeneration() {
    synchronized (mySkeletonGenerationContainerLock) {
      if (mySkeletonGenerationContainer != null) {
        RemoteDockerApplicationRuntime container = mySkeletonGenerationContainer;
        // The field is cleared before removal starts, so a removal that throws still leaves no
        // reference to the old container, and a later call finds nothing to remove.
        mySkeletonGenerationContainer = null;
        container.removeContainerWithVolumes();
      }
    }
  }

  private void removeSkeletonsVolume() {
    if (mySkeletonsVolumeName == null) {
      return;
    }
    try {
      RemoteDockerRuntime dockerRuntime = createDockerRuntime();
      // The agent task has to return a value, so it returns null after removing the volume.
      dockerRuntime.executeAgentTask(() -> {
        dockerRuntime.getAgent().removeVolume(mySkeletonsVolumeName);
        return null;
      });
      LOG.debug("Docker volume \"" + mySkeletonsVolumeName + "\" used for skeletons and remote sources removed");
    }
    catch (ServerRuntimeException | RemoteSdkException e) {
      // These two failures are only logged at debug level, so a removal run from
      // refreshGeneratedSkeletons' finally block does not replace that method's outcome.
      LOG.debug("Error occurred while finish skeletons generation", e);
    }
  }

  /**
   * Nothing is prepared up front; prepareSkeletonsVolume sets the volume up when it is needed.
   */
  @Override
  public void prepare() {}

  @Override
  public void refreshGeneratedSkeletons() {
    final long started = System.currentTimeMillis();
    try {
      final String sourcesLocalPath = PySdkUtil.getRemoteSourcesLocalPath(mySdk.getHomePath());
      Collection<PyRemoteSourceItem> sourcesToDownload = listSources(mySdk, java.util.Collections.emptyList());
      // Every item gets its local prefix in this first pass, before the loops that follow build
      // the mappings and the path map from the items.
      for (PyRemoteSourceItem item : sourcesToDownload) {
        item.setLocalPrefix(item.generateRootFolderName());
      }

      PathMappingSettings mappingSettings = new PathMappingSettings();
      PathsBuilder remotePathsBuilder = PathsBuilder.builder();
      for (PyRemoteSourceItem item : sourcesToDownload) {
        item.addRootMappingTo(mappingSettings, sourcesLocalPath);
        remotePathsBuilder.addPath(item.getRootPath());
      }

      // The SDK's path mappings are replaced by a freshly built set that holds only these roots.
      getRemoteSdkAdditionalData().setPathMappings(mappingSettings);

      // Maps each remote item path to its local relative path, in listing order; doDownloadSources
      // receives it as its labels argument for each root.
      Map<String, String> map = new LinkedHashMap<>();
      for (PyRemoteSourceItem item : sourcesToDownload) {
        map.put(item.getPath(), item.getLocalRelativePath());
      }

      for (String path : remotePathsBuilder.build()) {
        // Source roots are copied with no extra volumes bound.
        downloadSources(path, sourcesLocalPath, VolumesBuilder.builder(), map);
      }

      // The skeletons come from the named volume bound at the remote skeletons path, and no path
      // map is passed.
      VolumesBuilder volumesBuilder = VolumesBuilder.builder().addBoundVolume(getRemoteSkeletonsPath(), mySkeletonsVolumeName, true);
      downloadSources(getRemoteSkeletonsPath(), getSkeletonsPath(), volumesBuilder, null);
    }
    catch (ExecutionException e) {
      // An ExecutionException is logged, not rethrown. The finally block removes the skeletons
      // volume in every case, and the timing line is logged only when no exception escaped.
      LOG.info(e);
    }
    finally {
      removeSkeletonsVolume();
    }

    long time = doneIn(started);
    LOG.info("Sources and skeletons are loaded in " + time + " millis.");
  }

  private void downloadSources(@NotNull String srcRemotePath,
                               @NotNull String targetLocalPath,
                               @NotNull VolumesBuilder volumesBuilder,
                               @Nullable Map<String, String> map) throws InvalidSdkException {
    try {
      File targetLocalDir = ensureOutputDirectoryExists(targetLocalPath);
      doDownloadSources(srcRemotePath, targetLocalDir, volumesBuilder, map);
    }
    catch (IOException | ServerRuntimeException e) {
      // I/O and server failures become an InvalidSdkException that names both paths; a
      // RemoteSdkException keeps its own message.
      throw new InvalidSdkException("Failed to download remote sources " + srcRemotePath + " to local directory " + targetLocalPath, e);
    }
    catch (RemoteSdkException e) {
      throw new InvalidSdkException(e.getMessage(), e);
    }
    // Reached only after a successful copy. The local directory is refreshed asynchronously and
    // recursively, so the IDE's virtual file system sees the new files.
    refreshSources(targetLocalPath);
  }

  @NotNull
  private static File ensureOutputDirectoryExists(@NotNull String targetLocalPath) throws IOException {
    File outputDirectory = new File(targetLocalPath);
    // An existing directory is reused as it is; an existing file, or a mkdirs call that fails,
    // raises IOException.
    if (outputDirectory.exists()) {
      if (!outputDirectory.isDirectory()) {
        throw new IOException("Output path " + targetLocalPath + " exists but it is not a directory");
      }
    }
    else if (!outputDirectory.mkdirs()) {
      throw new IOException("Failed to create output directories " + targetLocalPath);
    }
    return outputDirectory;
  }

  protected String getRemoteSkeletonsPath() {
    return SKELETONS_CONTAINER_PATH;
  }

  private static void refreshSources(String localPath) {
    VirtualFile localSourcesFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(localPath);
    // The directory was created before the copy, so the lookup is expected to find it.
    assert localSourcesFile != null;
    localSourcesFile.refresh(true, true);
  }
}
