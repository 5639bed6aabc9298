/*
 * Lays the shared groundwork for generating Python skeletons against a remote interpreter.
 * listSources runs the generator to list remote source files, and storeListedLocalPaths records
 * their local counterparts, which deleteOrLog then refuses to delete. runGeneration sends the
 * local skeleton state file to the remote generator when a separate remote skeletons directory
 * exists. It also records the origins of generated non-built-in modules, and exists answers from
 * those origins.
 */
package com.jetbrains.python.remote;

import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.skeleton.PySkeletonHeader;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PyRemoteSkeletonGeneratorBase extends PySkeletonGenerator {
  /**
   * Local file paths from the last list passed to storeListedLocalPaths, replaced wholesale on
   * each call.
   */
  protected HashSet<String> myListedLocalPaths = new HashSet<>();
  /**
   * Module origins from the last runGeneration, not local paths; exists looks names up here.
   */
  protected HashSet<String> myListedBinaries = new HashSet<>();

  public PyRemoteSkeletonGeneratorBase(String skeletonPath, @NotNull Sdk pySdk, @Nullable String currentFolder) {
    super(skeletonPath, pySdk, currentFolder);
  }

  protected static long doneIn(long started) {
    return System.currentTimeMillis() - started;
  }

  @NotNull
  protected List<PyRemoteSourceItem> listSources(@NotNull Sdk sdk, @NotNull List<String> extraSysPathEntries) throws InvalidSdkException,
                                                                                                                     ExecutionException {
    final String homePath = sdk.getHomePath();
    long startTime = System.currentTimeMillis();

    List<String> pathList = ContainerUtil.concat(PythonCommandLineState.getAddedPaths(sdk), extraSysPathEntries);
    final ProcessOutput process = commandBuilder()
      .extraSysPath(pathList)
      .extraArgs("-v", "-S")
      .timeout(240000)
      .runProcess(true);

    LOG.info("Retrieving binary module list took " + doneIn(startTime) + " ms");

    // Empty stdout means the generator printed nothing, not even its header line, so the SDK is
    // reported invalid instead of an empty list being returned.
    final List<String> lines = process.getStdoutLines();

    if (lines.size() < 1) {
      throw new InvalidSdkException(
        PythonProBundle.message("python.remote.skeleton.generator.empty.output", "generator3/__main__.py", homePath));
    }

    Iterator<String> iter = lines.iterator();

    // The first line is the version header; it is parsed but its value is not kept, and item
    // parsing starts from the second line.
    PySkeletonHeader.fromVersionString(iter.next().trim());

    List<PyRemoteSourceItem> result = new ArrayList<>();

    boolean end = false;
    while (iter.hasNext()) {
      String line = iter.next();
      line = line.trim();
      if ("END".equals(line)) {
        end = true;
        break;
      }
      try {
        // Each item line holds a tab-separated path, root path and size, e.g.
        // "a/b.py\t/usr/lib/python3\t1234" gives size 1234; a missing or non-numeric size becomes
        // 0, while a line with fewer than two fields throws, is logged and skipped.
        String[] strs = line.split("\t");
        String path = strs[0];
        String rootPath = strs[1];
        int size;
        try {
          size = Integer.parseInt(strs[2]);
        }
        catch (Exception e) {
          size = 0;
        }
        PyRemoteSourceItem item = new PyRemoteSourceItem(path, rootPath, size);

        result.add(item);
      }
      catch (Exception e) {
        LOG.error("Error parsing output: " + line, e);
      }
    }
    // A missing END marker is only logged as an error; the items parsed so far are still returned.
    if (!end) {
      LOG.error("Skeletons generator: list_sources: no END of output");
    }

    return result;
  }

  /**
   * Paths recorded by storeListedLocalPaths are never deleted and report false; every other file
   * goes to the base deletion.
   */
  @Override
  public boolean deleteOrLog(@NotNull File item) {
    if (!myListedLocalPaths.contains(item.getPath())) {
      return super.deleteOrLog(item);
    }

    return false;
  }

  /**
   * Clearing first means only the given list protects paths; each path is resolved against the
   * current skeletons path.
   */
  protected void storeListedLocalPaths(List<PyRemoteSourceItem> list) {
    myListedLocalPaths.clear();

    for (PyRemoteSourceItem item : list) {
      myListedLocalPaths.add(item.getLocalFile(getSkeletonsPath()).getPath());
    }
  }

  @NotNull
  @Override
  protected List<GenerationResult> runGeneration(@NotNull PySkeletonGenerator.Builder builder, @Nullable ProgressIndicator indicator)
    throws InvalidSdkException, ExecutionException {
    // With a separate remote skeletons directory, the local .state.json goes to the generator on
    // stdin with policy readwrite; a missing file requests policy write instead, and any other
    // read error is logged with no policy argument added.
    if (hasIndependentRemoteSkeletonsDirectory()) {
      File stateMarkerFile = new File(getSkeletonsPath(), ".state.json");
      try (Reader reader = new InputStreamReader(new FileInputStream(stateMarkerFile), StandardCharsets.UTF_8)) {
        LOG.debug("Sending skeletons state file to the remote generator: " + stateMarkerFile.getPath());
        String skeletonsState = StreamUtil.readText(reader);
        builder.extraArgs("--state-file-policy", "readwrite");
        builder.stdin(skeletonsState);
      }
      catch (FileNotFoundException ignored) {
        builder.extraArgs("--state-file-policy", "write");
      }
      catch (IOException e) {
        LOG.warn(e);
      }
    }
    List<GenerationResult> results = super.runGeneration(builder, indicator);
    // Rebuilt on every run, so exists reflects only the latest generation.
    myListedBinaries.clear();
    results.stream()
      .map(GenerationResult::getModuleOrigin)
      .filter((path) -> !"(built-in)".equals(path)) // skip built-in modules
      .forEach((path) -> {
        myListedBinaries.add(path); // NOTE: this is a module origin, not a local file path
      });
    return results;
  }

  /**
   * False unless a subclass overrides getRemoteSkeletonsPath to return a path, since the default
   * returns null.
   */
  protected boolean hasIndependentRemoteSkeletonsDirectory() {
    return getRemoteSkeletonsPath() != null;
  }

  @Nullable
  protected String getRemoteSkeletonsPath() {
    return null;
  }

  @Override
  public boolean exists(@NotNull String name) {
    return myListedBinaries.contains(name);
  }

  /**
   * Helper mappings are added first, then the local-to-remote skeletons mapping when a remote
   * skeletons path exists, and finally the basic mappings for the project and SDK data.
   */
  @NotNull
  protected PyRemotePathMapper createPathMappings(@Nullable Project project,
                                                  @NotNull PyRemoteSdkAdditionalDataBase remoteSdkAdditionalData) {
    final PyRemotePathMapper pathMapper = new PyRemotePathMapper();
    PythonRemoteInterpreterManager.addHelpersMapping(remoteSdkAdditionalData, pathMapper);

    final String remoteSkeletonsPath = getRemoteSkeletonsPath();
    if (remoteSkeletonsPath != null) {
      pathMapper.addMapping(getSkeletonsPath(), remoteSkeletonsPath, PyRemotePathMapper.PyPathMappingType.SKELETONS);
    }

    return PyRemoteInterpreterManagerImpl.appendBasicMappings(project, pathMapper, remoteSdkAdditionalData);
  }

  /**
   * Inserts the CPython unbuffered flag "-u" right after the first element, e.g. ["python",
   * "gen.py"] becomes ["python", "-u", "gen.py"]; a home path containing "jython" leaves the
   * command as is, and an empty command only logs a warning.
   */
  protected static String[] addUnbuffered(String homePath, String[] commandLine) {
    List<String> cmd = Lists.newArrayList(commandLine);
    if (!(homePath.contains("jython"))) {
      if (cmd.isEmpty()) {
        LOG.warn("Command line is empty for getProcessOutput");
      }
      else {
        cmd.add(1, "-u");
      }
    }
    commandLine = ArrayUtilRt.toStringArray(cmd);
    return commandLine;
  }
}
