/*
 * Base for skeleton generators that work against a remote Python interpreter. It runs the helper
 * generator3.py to list source files and parses its tab-separated output into PyRemoteSourceItem
 * objects. It remembers which local paths and binary module paths were last listed. Listed local
 * paths are then protected from deletion, and exists() answers membership against the listed
 * binaries. It also builds the path mapper that links local skeleton and helper folders to their
 * remote locations.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;
import com.jetbrains.python.sdk.skeletons.PySkeletonRefresher;
import com.jetbrains.python.sdk.skeletons.SkeletonVersionChecker;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PyRemoteSkeletonGeneratorBase extends PySkeletonGenerator {
  /**
   * Local skeleton paths from the latest storeListedLocalPaths call; deleteOrLog refuses to delete
   * anything in this set.
   */
  protected HashSet<String> myListedLocalPaths = Sets.newHashSet();
  /**
   * Paths of binary modules from the latest listBinaries call, queried by exists().
   */
  protected HashSet<String> myListedBinaries = Sets.newHashSet();

  public PyRemoteSkeletonGeneratorBase(String skeletonPath, @NotNull Sdk pySdk, @Nullable String currentFolder) {
    super(skeletonPath, pySdk, currentFolder);
  }

  protected static long doneIn(long started) {
    return System.currentTimeMillis() - started;
  }

  @NotNull
  protected List<PyRemoteSourceItem> listSources(Sdk sdk, String extraSysPath) throws InvalidSdkException {

    // Interpreter executable; its parent directory becomes the working directory of the helper
    // process.
    final String homePath = sdk.getHomePath();

    final String workingDir = new File(homePath).getParent();

    long started = System.currentTimeMillis();
    ImmutableList.Builder<String> builder = ImmutableList.builder();

    String sysPath = prependSysPathWithSdkAddedPaths(sdk, extraSysPath);
    // The argument list is the interpreter, then the helper script, then flags; "-s" with a path
    // is added only when the combined sys.path is non-empty.
    builder.add(homePath).add(PythonHelpersLocator.getHelperPath("generator3.py")).add("-v").add("-S");
    if (StringUtil.isNotEmpty(sysPath)) {
      builder.add("-s").add(sysPath);
    }
    String[] cmd = ArrayUtil.toStringArray(builder.build());
    // A non-zero exit or a timeout is turned into InvalidSdkException below, with the stderr lines
    // included.
    ProcessOutput run = getProcessOutput(workingDir, cmd, PythonSdkType.getVirtualEnvExtraEnv(homePath), 240000);
    LOG.info("Retrieving binary module list took " + doneIn(started) + " ms");
    if (run.getExitCode() != 0) {
      StringBuilder problemSet = new StringBuilder("failed to run ").append("generator3.py").append(" for ").append(homePath);
      if (run.isTimeout()) {
        problemSet.append(": timed out.");
      }
      else {
        problemSet.append(", exit code ").append(run.getExitCode()).append(", stderr: \n").append("-----\n");
        for (String line : run.getStderrLines()) {
          problemSet.append(line).append("\n");
        }
        problemSet.append("-----");
      }
      throw new InvalidSdkException(problemSet.toString());
    }
    List<String> lines = run.getStdoutLines();
    if (lines.size() < 1) throw new InvalidSdkException("Empty output from " + "generator3.py" + " for " + homePath);
    // otherwise expect packages, one per line
    Iterator<String> iter = lines.iterator();
    // The first stdout line is a version string; it is consumed here so that the loop sees only
    // entries.
    SkeletonVersionChecker.fromVersionString(iter.next().trim());
    List<PyRemoteSourceItem> ret = Lists.newArrayList();

    // Becomes true only if the "END" marker is seen; reaching the end of output without it is
    // logged, and the parsed items are still returned.
    boolean end = false;
    while (iter.hasNext()) {
      String line = iter.next();
      line = line.trim();
      if ("END".equals(line)) {
        end = true;
        break;
      }
      try {
        // Each line is "path<TAB>root<TAB>size"; "a.py\t/lib\t12" gives an item with path "a.py",
        // root "/lib" and size 12.
        final String[] strings = line.split("\t");
        final String path = strings[0];
        final String root_path = strings[1];
        int size;
        try {
          size = Integer.parseInt(strings[2]);
        }
        catch (Exception e) {
          size = 0;
        }
        PyRemoteSourceItem item = new PyRemoteSourceItem(path, root_path, size);
        ret.add(item);
      }
      catch (Exception e) {
        LOG.error("Error parsing output: " + line, e);
      }
    }
    if (!end) {
      LOG.error("Skeletons generator: list_sources: no END of output");
    }
    return ret;
  }

  @Nullable
  private static String prependSysPathWithSdkAddedPaths(@NotNull Sdk sdk,
                                                        @Nullable String addToSysPath) {
    // The SDK's added paths come first, then the caller's extra path, all joined by the platform
    // separator; ["/x","/y"] plus "/z" gives "/x:/y:/z" on Unix.
    List<String> addedPaths = PythonCommandLineState.getAddedPaths(sdk);
    if (addedPaths.isEmpty()) {
      // With no added paths the extra path is returned as is, which may be null or empty.
      return addToSysPath;
    }
    StringBuilder pathList = new StringBuilder();
    Joiner.on(File.pathSeparator).appendTo(pathList, addedPaths);
    if (StringUtil.isNotEmpty(addToSysPath)) {
      pathList.append(File.pathSeparator).append(addToSysPath);
    }
    return pathList.toString();
  }

  @Override
  public boolean deleteOrLog(@NotNull File item) {
    // Files from the last listing are kept, and false is returned instead of deleting them.
    if (!myListedLocalPaths.contains(item.getPath())) {
      return super.deleteOrLog(item);
    }
    else {
      return false;
    }
  }

  protected void storeListedLocalPaths(List<PyRemoteSourceItem> items) {
    // The set is replaced rather than merged, so only the most recent listing is protected.
    myListedLocalPaths.clear();
    for (PyRemoteSourceItem item : items) {
      myListedLocalPaths.add(item.getLocalFile(getSkeletonsPath()).getPath());
    }
  }

  @NotNull
  @Override
  public ListBinariesResult listBinaries(@NotNull Sdk sdk, @NotNull String extraSysPath) throws InvalidSdkException {
    // Cleared first so that exists() reflects only this listing.
    myListedBinaries.clear();
    ListBinariesResult map = super.listBinaries(sdk, extraSysPath);
    for (PySkeletonRefresher.PyBinaryItem item : map.modules.values()) {
      myListedBinaries.add(item.getPath());
    }
    return map;
  }

  public boolean exists(String value) {
    return myListedBinaries.contains(value);
  }

  @NotNull
  protected PyRemotePathMapper createPathMappings(Project project,
                                                  @NotNull PythonRemoteInterpreterManager manager,
                                                  @NotNull PyRemoteSdkAdditionalDataBase remoteSdkAdditionalData) {
    PyRemotePathMapper pathMapper = new PyRemotePathMapper();
    // Helper mappings are added before the skeleton mapping, and the manager may then return a
    // different mapper instance, which is the one used.
    PythonRemoteInterpreterManager.addHelpersMapping(remoteSdkAdditionalData, pathMapper);
    pathMapper.addMapping(getSkeletonsPath(), getRemoteSkeletonsPath(), PyRemotePathMapper.PyPathMappingType.SKELETONS);
    pathMapper = manager.setupMappings(project, remoteSdkAdditionalData, pathMapper);
    return pathMapper;
  }

  protected static String[] addUnbuffered(String homePath, String[] commandLine) {
    List<String> arguments = Lists.newArrayList(commandLine);
    // "-u" is inserted at index 1, right after the interpreter; ["python","gen.py"] becomes
    // ["python","-u","gen.py"]. Paths containing "jython" are left unchanged.
    if (!homePath.contains("jython")) {
      if(arguments.isEmpty()) {
        LOG.warn("Command line is empty for getProcessOutput");
      } else  {
        arguments.add(1, "-u");
      }
    }
    commandLine = ArrayUtil.toStringArray(arguments);
    return commandLine;
  }

  /**
   * Remote counterpart of getSkeletonsPath(), used as the target of the SKELETONS mapping.
   */
  protected abstract String getRemoteSkeletonsPath();
}
